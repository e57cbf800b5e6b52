/*
 * Holds one metric-type string, jmType, with a getter, a setter and a toString that prints it, and
 * labels the field for Swagger API documentation.
 */
package cn.selrevan.ams.pojo.dto;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Desc JVM监控类型
 */
public class JvmMonitorDTO {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("指标类型")
    private String jmType;

    public String getJmType() {
        return jmType;
    }

    public void setJmType(String jmType) {
        this.jmType = jmType;
    }

    @Override
    public String toString() {
        return "JvmMonitorDTO{" +
                "jmType='" + jmType + '\'' +
                '}';
    }
}
