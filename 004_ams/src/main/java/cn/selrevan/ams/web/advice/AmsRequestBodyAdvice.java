/*
 * Turns the JSON body of each request into a Head object before Spring binds it to the controller
 * argument. beforeBodyRead wraps the message, and the work runs only when a converter calls
 * getBody. That call reads the whole body as text, logs it and parses it into a map. It then fills
 * a Head from the "head" entry, adds the export column lists, stores the Head through DataBus and
 * returns a fresh stream over the same text. Non-JSON bodies pass through unread.
 */
package cn.selrevan.ams.web.advice;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.bo.Head;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsJsonUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdvice;

/**
 * 拦截所有经过Spring序列化的requestBody
 * 解析json请求中的报文头head，存入databus中的Head对象
 * 若报文头标识为全部导出，则将columnTitle和columnValue存储到Head对象
 */
@Order(0)
@ControllerAdvice
public class AmsRequestBodyAdvice implements RequestBodyAdvice{
	private static final Logger logger = LoggerFactory.getLogger(AmsRequestBodyAdvice.class);
	/**
	 * Used only when "head" arrives as a JSON string that has to be parsed into a Head.
	 */
	@Autowired
	private ObjectMapper	objectMapper;
	
	@Override
	public boolean supports(MethodParameter methodParameter, Type targetType,
			Class<? extends HttpMessageConverter<?>> converterType) {
		//所有的请求先执行beforeBodyRead
		return true;
	}

	@Override
	public HttpInputMessage beforeBodyRead(HttpInputMessage inputMessage,MethodParameter parameter, Type targetType,
			Class<? extends HttpMessageConverter<?>> converterType) throws IOException {
		// The wrapper does nothing until the converter calls getBody, so the parsing happens only
		// when the body is actually read.
		//继续后续处理
		return new CustomHttpInputMessage(inputMessage);
	}

	/**
	 * Returns the bound body unchanged, because the Head was already stored while the body was
	 * read.
	 */
	@Override
	public Object afterBodyRead(Object body, HttpInputMessage inputMessage, MethodParameter parameter, Type targetType,
			Class<? extends HttpMessageConverter<?>> converterType) {
		return body;
	}

	/**
	 * An empty body needs no Head handling, so it is returned as is.
	 */
	@Override
	public Object handleEmptyBody(Object body, HttpInputMessage inputMessage, MethodParameter parameter,
			Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
		return body;
	}

	/**
	 * 进行日志显示，同时抽取请求参数
	 */
	class CustomHttpInputMessage implements HttpInputMessage {
		private HttpInputMessage origin; 	//原始请求消息
		/**
		 * Holds the original message so the headers and the raw stream can be delegated to it.
		 */
		public CustomHttpInputMessage(HttpInputMessage httpInputMessage) {
			this.origin = httpInputMessage;
		}
		
		@Override
		public InputStream getBody() throws IOException {
			//解析request请求参数
			HttpHeaders headers=origin.getHeaders();
			// The stream can be read only once, so everything below works on the text copy taken
			// from it.
			InputStream inputStream = origin.getBody();
			MediaType mt = headers.getContentType();
			
			//处理json请求，Json里可以带head(报文头)
			if (mt == null || inputStream == null || (!mt.isCompatibleWith(MediaType.APPLICATION_JSON))) {
				return inputStream;
			}
			//此入参为结构化参数字符串
			String params = IOUtils.toString(inputStream, "utf-8");
			logger.info("http request body: \n {}", params);
			// A blank body is handed back as a new stream and no Head is stored.
			if(StringUtils.isBlank(params)) {
				return IOUtils.toInputStream(params, "UTF-8");
			}
			
			//参数为json，尝试解析
			Map<String,Object> map = new HashMap<>();
			try {
				// When parsing fails, the text is returned intact and DataBus gets no Head for
				// this request.
				map = AmsJsonUtils.jsonToMap(params);
			} catch (Exception e) {
				logger.error("参数无法解析为json，忽略头处理"+e.getMessage());
				return IOUtils.toInputStream(params, "UTF-8");		//读取一次后需要重新设置流
			}
			Head head = new Head();
			// handleHead must run first, because handleExport decides what to do from the model it
			// sets.
			head = handleHead(head,map);
			handleExport(head,map);
			//将Head存入DataBus供后续处理使用
			DataBus.setObject(head);
			
			//将读取的流重新设置回去
			return IOUtils.toInputStream(params, "UTF-8");		//读取一次后需要重新设置流
		}
		
		/**
		 * 从入参的head字段中解析报文头信息，返回填充后的Head对象
		 * 可用Head字段如下:
		 * 	<li>dataDic 字典数据
		 *	<li>model  报文模式，为expall时表示全部导出
		 *	<li>page  查询数据时的分页页码
		 *	<li>rows  查询数据时的每页行数
		 * @param head
		 * @param map
		 */
		private Head handleHead(Head head,Map<String,Object> map) throws IOException {
			//取报文中的head字段
			Object headValue =  map.get("head");
			if(null == headValue) {
				// With no "head" key, the empty Head is still returned and later stored.
				return head;
			}
			//head为Map时逐个字段取值
			if(headValue instanceof Map){
				Map<String,Object> headMap = (Map<String,Object>)headValue;
				if(headMap.containsKey("dataDic")) {
					//必须为Map
					head.setDataDic((Map)headMap.get("dataDic"));
				}
				if(headMap.containsKey("model")) {
					// A non-string model fails this cast with ClassCastException.
					head.setModel((String) headMap.get("model"));
				}
				
				if(headMap.containsKey("page")) {
					Object page = headMap.get("page");
					// page and rows accept a JSON integer or a numeric string, for example 2 or
					// "2"; a JSON null leaves them unset. A decimal value fails the String cast,
					// and a non-numeric string throws NumberFormatException.
					if(page instanceof Integer){
						head.setPage((Integer) page);
					} else if(null != page) {
						head.setPage(Integer.parseInt((String)page));
					}
				}
				// rows follows the same rules as page: 20 or "20" sets it, and null leaves it
				// unset.
				if(headMap.containsKey("rows")) {
					Object rows = headMap.get("rows");
					if(rows instanceof Integer){
						head.setRows((Integer) rows);
					} else if(null != rows) {
						head.setRows(Integer.parseInt((String)rows));
					}
				}
			} else if (headValue instanceof String) {
				//兼容json格式的head，即Head被转义一次
				//传递的Head格式可能和Head对象不一致，因此忽略未知字段
				ObjectReader headReader = objectMapper.readerFor(Head.class).without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				// The string is parsed as a whole Head, which replaces the empty one. A head of
				// any other type, such as a number or a list, is ignored.
				Head parsedHead = headReader.readValue(headValue.toString());
				if (parsedHead != null) {
					// A string head of "null" makes Jackson return null, so the empty Head is
					// kept.
					head = parsedHead;
				}
			}
			return head;
		}
		
		/**
		 * columnTitle and columnValue are read from the top level of the body, not from inside
		 * head. Both must be ArrayList instances, otherwise ExceptionUtil.throwAppException is
		 * called with a format message.
		 */
		private void handleExport(Head head,Map<String,Object> param) {
			if(!"expall".equals(head.getModel())) {
				return;
			}
			Object colTitle = param.get("columnTitle");
			Object colValue = param.get("columnValue");
			if(colTitle instanceof ArrayList && colValue instanceof ArrayList) {
				head.setColumnTitle((ArrayList)colTitle);
				head.setColumnValue((ArrayList)colValue);
			}else {
				ExceptionUtil.throwAppException("报文头head中columnTitle或columnValue字段格式不正确");
			}
		}
		
		@Override
		public HttpHeaders getHeaders() {
			// The headers are passed through unchanged, so the content type still describes the
			// re-created stream.
			return origin.getHeaders();
		}
	}

}
