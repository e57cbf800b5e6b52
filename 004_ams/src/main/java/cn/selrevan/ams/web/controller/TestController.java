/*
 * Offers GET endpoints under /open/ that exercise other parts of the system and report a result or
 * the elapsed time as a message. One checks whether the sys_info table exists, and one returns the
 * manager's no-argument query. Another runs the TEST_1001 trade across the cluster, and another
 * sends a thousand generated log records through the partition call. The last triggers assignment
 * and returns an empty success response.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.application.BusinessTestManager;
import cn.selrevan.ams.pojo.dto.standard.EntityResponse;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.support.cluster.rpc.partition.PartitionItem;
import cn.selrevan.ams.support.trade.TradeService;
import cn.selrevan.ams.util.AmsDataBaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试用控制器
 */
@RequestMapping("/open/")
@RestController
public class TestController{
	
	@Autowired
	private BusinessTestManager testManager;
	
	/**
	 * 测试
	 */
	@RequestMapping(value="test",method=RequestMethod.GET)
	@ResponseBody
	public Response test(){
		// The existence result is turned into text with toString and returned as the success
		// message.
		return Response.buildSucc(AmsDataBaseUtils.isTableExist("sys_info").toString());
	}
	
	/**
	 * 测试 - 无参数
	 */
	@RequestMapping(value="noparam",method=RequestMethod.GET)
	@ResponseBody
	public EntityResponse<List<Map<String, String>>> noParam(){
		return EntityResponse.build(testManager.test1001()); 
	}

	/**
	 * 测试 - 分布式
	 */
	@RequestMapping(value="testCluster",method=RequestMethod.GET)
	@ResponseBody
	public Response testCluster(){
		
		List<PartitionItem> input = new ArrayList<>();
		for(int j=0; j<1; j++) {
			input.add(new PartitionItem());
		}
		long start = System.currentTimeMillis();
		// The trade is run by its code alone, and only the size of the returned list is printed.
		List rtList = TradeService.getInstance().executeTradeForCluster("TEST_1001");
		System.out.println(rtList.size());
		// Integer division truncates to whole seconds, so 1999 ms shows as 1, and unlike
		// testPartition the number carries no unit.
		String msg = "耗时："+(System.currentTimeMillis()-start)/1000;
		System.out.println(msg);
		return Response.buildSucc(msg);
	}
	
	/**
	 * 测试分区
	 */
	@RequestMapping(value="testPartition",method=RequestMethod.GET)
	@ResponseBody
	public Response testPartition(){
		List<ExceptionLogTest> input = new ArrayList<>();
		// The records differ only in transSeq, which runs from "0" to "999"; every other field
		// holds the same fixed value.
		for(int j=0; j<1000; j++) { 
			ExceptionLogTest logTest = new ExceptionLogTest();
			logTest.setTransSeq(String.valueOf(j));
			logTest.setErrorCode("9999");
			logTest.setErrorMsg("分布式测试");
			logTest.setErrorDate("20230620");
			logTest.setErrorTime("140316");
			logTest.setUserInfo("admin");

			input.add(logTest);
		}
		long start = System.currentTimeMillis();
		List<ExceptionLogTest> rtList = testManager.testPartition(input);
		System.out.println(rtList.size());
		// Elapsed time here is in milliseconds, so a 250 ms call yields "耗时：250毫秒".
		String msg = "耗时："+(System.currentTimeMillis()-start)+"毫秒";
		System.out.println(msg);
		return Response.buildSucc(msg);
	}

	/**
	 * 测试分配
	 */
	@RequestMapping(value="testAssign",method=RequestMethod.GET)
	@ResponseBody
	public Response testAssign(){
		testManager.testAssign();
		return Response.buildSucc();
	}
	
}
