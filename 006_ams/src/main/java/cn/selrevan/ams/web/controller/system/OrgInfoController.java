/*
 * Provides organization endpoints under /system/orginfo: a paged search, a single save, a delete
 * by path or by body, and a tree view. The search limits its results to organizations supplied by
 * the authority service and runs the manager query between PageHandle start and end calls. When
 * the tree view gets no org number, it finds the root of the login organization's chain and builds
 * the tree from that root. Saving, deleting and tree building are left to BusinessSystemManager,
 * and CommOrgInfoDAO is used only to find the root.
 */
package cn.selrevan.ams.web.controller.system;

import cn.selrevan.ams.application.BusinessSystemManager;
import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.pojo.dto.Tree;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.repository.dao.CommOrgInfoDAO;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.service.BusinessAuthorityService;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.store.page.PageHandle;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/system/orginfo")
@Api(value = "orginfo", tags = { "orginfo" })
public class OrgInfoController {

    @Autowired
    private BusinessSystemManager businessManager;

    @Autowired
    private BusinessAuthorityService authorityService;

    @Autowired
    private CommOrgInfoDAO commOrgInfoDAO;

    @ApiOperation(value = "获取机构列表", notes = "根据任意条件查询机构列表")
    @RequestMapping(value = "query", method = RequestMethod.POST)
    @ResponseBody
    public PageResponse<CommOrgInfo> orgInfoQuery(@RequestBody CommOrgInfo inputOrgInfo) {
        if (AmsUtils.isNotNull(inputOrgInfo.getOrgName())) {
            // Wraps the name in percent wildcards for a partial match, so dept becomes %dept%, and
            // a name that is absent leaves this filter unchanged.
            inputOrgInfo.setOrgName('%' + inputOrgInfo.getOrgName() + '%');
        }
        // Overwrites any orgIdList the client sent with the list from the authority service, so
        // the caller cannot choose organizations outside that list.
        inputOrgInfo.setOrgIdList(authorityService.selectSelfAndSubByLoginAuthOrgId());
        // The order matters here: paging is set up from the input before the query runs, and
        // endPage, called after it, returns the Page whose total count goes into the response.
        PageHandle.startPage(inputOrgInfo);
        List<CommOrgInfo> list = businessManager.orgInfoQuery(inputOrgInfo);
        Page page = PageHandle.endPage();
        return PageResponse.build(list, page.getTotal());
    }

    @ApiOperation(value = "保存机构", notes = "单笔保存机构")
    @RequestMapping(value = "save", method = RequestMethod.POST)
    @ResponseBody
    public Response orgInfoSimpleSave(@RequestBody CommOrgInfo inputOrgInfo) {
        businessManager.saveOrgInfo(inputOrgInfo);
        return Response.buildSucc();
    }

    @ApiOperation(value = "删除机构", notes = "单笔删除机构")
    @RequestMapping(value = "{orgNo}/remove", method = RequestMethod.DELETE)
    @ResponseBody
    public Response orgInfoSimpleRemove(@ApiParam(required = true, value = "机构号") @PathVariable("orgNo") String orgNo) {
        businessManager.deleteOrgInfo(orgNo);
        return Response.buildSucc();
    }

    @ApiOperation(value = "删除机构", notes = "单笔删除机构")
    @RequestMapping(value = "/remove", method = RequestMethod.POST)
    @ResponseBody
    public Response orgInfoSimpleRemoveOld(@RequestBody CommOrgInfo input) {
        // Performs the same delete as the path form but takes orgNo from the request body instead.
        businessManager.deleteOrgInfo(input.getOrgNo());
        return Response.buildSucc();
    }

    @ApiOperation(value = "获取机构树", notes = "获取本机构及所属子机构树")
    @RequestMapping(value = "tree", method = RequestMethod.POST)
    @ResponseBody
    public List<Tree> getOrgTree(@ApiParam("机构号") String orgNo) {
        if (AmsUtils.isNull(orgNo)) {
            List<CommOrgInfo> trees = commOrgInfoDAO
                    .selectEntitySelfAndParentByOrgNo(AmsContextHolder.getUserContext().getLoginAuthOrgNo());
            // A root is a node whose parentId is null or 0.
            List<CommOrgInfo> rootNode = trees.stream()
                    .filter(node -> (null == node.getParentId() || 0 == node.getParentId().intValue()))
                    .collect(Collectors.toList());
            // Finding no root list, or finding more than one root, is reported through
            // ExceptionUtil with the login org number in the message.
            if (AmsUtils.isNull(rootNode) || rootNode.size() > 1) {
                ExceptionUtil.throwAppException(
                        "根据用户登录机构号[" + AmsContextHolder.getUserContext().getLoginAuthOrgNo() + "]查询所属机构树根节点出错");
            }
            // The single root's org number then replaces the missing argument, so the tree starts
            // at the top of the login organization's chain.
            orgNo = rootNode.get(0).getOrgNo();
        }
        return businessManager.orgQuery(orgNo);
    }
}
