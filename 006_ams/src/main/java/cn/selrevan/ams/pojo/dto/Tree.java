/*
 * Serializable tree node used in two forms. In the flat form each node links to its parent through
 * pId; in the nested form children holds the child nodes. The same type therefore carries rows as
 * loaded and the tree built from them. The checked and state flags are strings, not booleans.
 */
package cn.selrevan.ams.pojo.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 树节点(菜单、角色、机构树共用)
 */
public class Tree implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 节点ID
     */
    private int id;
    /**
     * 父节点ID，0表示无父节点
     */
    private int pId;
    /**
     * 节点显示文本
     */
    private String text;
    /**
     * 是否选中，选中时为"true"
     */
    private String checked;
    /**
     * 节点状态，有子节点时为"closed"
     */
    private String state;
    /**
     * 节点附加属性
     */
    private Map<String, Object> attributes;
    /**
     * 子节点
     */
    private List<Tree> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessors keep the lowercase p of the field, getpId and setpId, and callers must use
     * those exact names.
     */
    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Attributes is null until set; no map is created here.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * Children is null until set, and nothing here creates an empty list, so callers must handle
     * null leaves.
     */
    public List<Tree> getChildren() {
        return children;
    }

    public void setChildren(List<Tree> children) {
        this.children = children;
    }
}
