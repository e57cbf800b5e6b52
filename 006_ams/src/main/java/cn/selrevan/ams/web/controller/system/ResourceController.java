/*
 * Serves the resource menu endpoints for query, save-or-update and delete, all of them POST
 * requests with JSON bodies. The query lists menus of the requested resource type, using the full
 * menu query for admins and a per-user query for everyone else. The write endpoints pass the
 * entity to BusinessSystemWebManager and reply with a plain success response.
 */
package cn.selrevan.ams.web.controller.system;

import cn.selrevan.ams.application.BusinessSystemWebManager;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.pojo.vo.ResourceQueryInput;
import cn.selrevan.ams.repository.entity.ResourceInfo;
import cn.selrevan.ams.service.BusinessAuthorityService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "resource", tags = { "resource" })
public class ResourceController {

    @Autowired
    private BusinessSystemWebManager businessManager;

    @Autowired
    private BusinessAuthorityService businessAuthorityService;

    @ApiOperation(value = "用户资源权限", notes = "用户资源权限")
    @RequestMapping(value = "resource/query", method = RequestMethod.POST)
    @ResponseBody
    public PageResponse<ResourceInfo> resourceQuery(@RequestBody ResourceQueryInput resourceInfo) throws Exception {
        List<ResourceInfo> funList = null;
        // Admins get queryMenu for the type and everyone else gets queryResoMenuByUser, and both
        // take only the resource type.
        if (businessAuthorityService.isAdminUser()) {
            funList = businessManager.queryMenu(resourceInfo.getResourceType());
        } else {
            funList = businessManager.queryResoMenuByUser(resourceInfo.getResourceType());
        }
        // The whole list is returned in a PageResponse built without a separate total.
        return PageResponse.build(funList);
    }

    @ApiOperation(value = "新增或更新菜单", notes = "新增或更新菜单")
    @RequestMapping(value = "resource/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public Response resourceUpdate(@RequestBody ResourceInfo resourceInfo) throws Exception {
        // One endpoint covers both insert and update, and the manager decides which of the two to
        // do.
        businessManager.updateOrAddMenu(resourceInfo);
        return Response.buildSucc();
    }

    @ApiOperation(value = "删除菜单", notes = "删除菜单")
    @RequestMapping(value = "resource/delete", method = RequestMethod.POST)
    @ResponseBody
    public Response deleteMenu(@RequestBody ResourceInfo resourceInfo) throws Exception {
        // The whole ResourceInfo body is passed to the manager, which decides which fields
        // identify the menu to delete.
        businessManager.deleteMenu(resourceInfo);
        return Response.buildSucc();
    }
}
