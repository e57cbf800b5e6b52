/*
 * Plug named "WebPlug" whose start, stop and annotationBean bodies are empty. It returns an empty
 * list of annotation types.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.support.plug.Plug;
import cn.selrevan.ams.util.AmsCollectionUtils;

import java.lang.annotation.Annotation;
import java.util.List;

public class WebPlug implements Plug {

    @Override
    public String plugName() {
        return "WebPlug";
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public List<Class> annotationType() {
        // Returns a new empty list on each call.
        return AmsCollectionUtils.newArrayList();
    }

    @Override
    public void annotationBean(Object bean, Annotation annotation) {

    }
}
