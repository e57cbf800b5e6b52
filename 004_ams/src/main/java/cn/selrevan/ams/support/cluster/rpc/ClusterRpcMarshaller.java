/*
 * Serializes RPC requests and replies with standard Java serialization, and deserializes only
 * types matched by an allow-list filter. After a MethodCall is decoded, its arguments are replaced
 * by a serialization copy before the dispatcher invokes the target. Replies are returned as
 * decoded.
 */
package cn.selrevan.ams.support.cluster.rpc;

import cn.selrevan.ams.util.AmsBeanUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jgroups.blocks.MethodCall;
import org.jgroups.blocks.RpcDispatcher;
import org.jgroups.util.Buffer;
import org.springframework.core.ConfigurableObjectInputStream;

/**
 * ClusterManager installs one instance as the dispatcher's marshaller, request marshaller and
 * response marshaller.
 */
public class ClusterRpcMarshaller implements RpcDispatcher.Marshaller {
	/**
	 * 只反序列化集群调用实际传送的类型: 调用请求MethodCall、本系统的交易入参/返回值/异常, 及java.lang、java.util、java.math中的基本类型
	 */
	private static final ObjectInputFilter ALLOWED_TYPES = ObjectInputFilter.Config.createFilter(
			"org.jgroups.blocks.MethodCall;cn.selrevan.**;java.lang.*;java.util.*;java.math.*;!*");

	@Override
    public Buffer objectToBuffer(Object obj) throws Exception {
        // The Buffer wraps the whole serialized array, so its offset is 0 and its length is the
        // array length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        }
        return new Buffer(bytes.toByteArray());
    }
    @Override
    public Object objectFromBuffer(byte[] buffer, int offset, int length) throws Exception {
        // Classes resolve through this class's own loader, passed to Spring's
        // ConfigurableObjectInputStream, not through the thread context loader.
        ClassLoader classLoader = ClusterRpcMarshaller.class.getClassLoader();
        //Object对象反序列化, 类型不在允许列表中时抛出InvalidClassException
        Object object;
        try (ObjectInputStream in = new ConfigurableObjectInputStream(new ByteArrayInputStream(buffer, offset, length), classLoader)) {
            // Filter patterns are checked in order and the first match decides. "cn.selrevan.**"
            // covers subpackages, while "java.util.*" covers only that package. So
            // java.util.ArrayList passes but java.util.concurrent types fall through to "!*" and
            // are rejected.
            in.setObjectInputFilter(ALLOWED_TYPES);
            object = in.readObject();
        }
        //深度复制参数
        if(object instanceof MethodCall){
            MethodCall methodCall = (MethodCall)object;
            // The invoked method receives the array returned by cloneBySerializable, not the one
            // just read.
            Object[] args = AmsBeanUtils.cloneBySerializable(methodCall.getArgs());
            methodCall.setArgs(args);
            //没有深度复制返回值
        }
        return object;
    }
}
