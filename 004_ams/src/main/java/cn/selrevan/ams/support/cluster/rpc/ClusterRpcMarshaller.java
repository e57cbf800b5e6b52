package cn.selrevan.ams.support.cluster.rpc;

import cn.selrevan.ams.util.AmsBeanUtils;

import org.jgroups.blocks.MethodCall;
import org.jgroups.blocks.RpcDispatcher;
import org.jgroups.util.Buffer;
import org.jgroups.util.Util;

public class ClusterRpcMarshaller implements RpcDispatcher.Marshaller {
	@Override
    public Buffer objectToBuffer(Object obj) throws Exception {
        return Util.objectToBuffer(obj);
    }
    @Override
    public Object objectFromBuffer(byte[] buffer, int offset, int length) throws Exception {
        ClassLoader classLoader = ClusterRpcMarshaller.class.getClassLoader();
        //Object对象反序列化
        Object object = Util.objectFromByteBuffer(buffer, offset, length, classLoader);
        //深度复制参数
        if(object instanceof MethodCall){
            MethodCall methodCall = (MethodCall)object;
            Object[] args = AmsBeanUtils.cloneBySerializable(methodCall.getArgs());
            methodCall.setArgs(args);
            //没有深度复制返回值
        }
        return object;
    }
}
