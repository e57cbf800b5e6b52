/*
 * Repository for menu and URL resource rows. It offers ordered listings and lookups by access path
 * or type through example criteria. Custom mapper queries resolve the resources reachable through
 * a user's roles, either across all orgs or narrowed to one org.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.ResourceInfoMapper;
import cn.selrevan.ams.repository.entity.ResourceInfo;
import cn.selrevan.ams.repository.entity.ResourceInfoExample;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 资源(菜单/URL)信息
 */
@Repository
public class ResourceInfoDAO extends BaseMyBatisDAO<ResourceInfo, ResourceInfoExample, Integer> {

    @Autowired
    private ResourceInfoMapper mapper;

    public ResourceInfoDAO() {
        this.entityClass = ResourceInfo.class;
    }

    @Override
    public ResourceInfoMapper getMapper() {
        return mapper;
    }

    /**
     * 全部资源, 按主键排序
     */
    public List<ResourceInfo> selectAll() {
        ResourceInfoExample example = new ResourceInfoExample();
        // Ordering by id keeps the listing stable between calls.
        example.setOrderByClause("id");
        return selectByExample(example);
    }

    /**
     * 按访问路径查询, 不存在时返回null
     */
    public ResourceInfo findByAccessPath(String accessPath) {
        ResourceInfoExample example = new ResourceInfoExample();
        // The path is matched exactly with =, so a trailing slash or an added query string counts
        // as a different path.
        example.createCriteria().andAccessPathEqualTo(accessPath);
        return selectOneByExample(example);
    }

    /**
     * 某类型的全部资源, 按主键排序
     */
    public List<ResourceInfo> findByResourceType(String resourceType) {
        ResourceInfoExample example = new ResourceInfoExample();
        example.createCriteria().andResourceTypeEqualTo(resourceType);
        // The type filter and the id ordering sit on one example, so the result is the matching
        // type in ascending id.
        example.setOrderByClause("id");
        return selectByExample(example);
    }

    /**
     * 叶子资源ID(没有下级资源的)
     */
    public List<Integer> leafResourceInfoIdList() {
        // Returns ids only, not full rows, straight from a custom mapper statement.
        return mapper.leafResourceInfoIdList();
    }

    /**
     * 用户角色拥有的资源(不按机构过滤), resourceType为空时不限类型
     */
    public List<ResourceInfo> findResourceInfoWithoutOrgReso(String resourceType, Integer userId) {
        // The type and user are passed through unchanged; the org table plays no part in this
        // variant.
        return mapper.findResourceInfoWithoutOrgReso(resourceType, userId);
    }

    /**
     * 用户角色拥有且分配给该机构的资源, resourceType为空时不限类型
     */
    public List<ResourceInfo> findResourceInfoByUser(String resourceType, Integer orgId, Integer userId) {
        // Differs from the variant above only by orgId: a resource must also be assigned to that
        // org to appear.
        return mapper.findResourceInfoByUser(resourceType, orgId, userId);
    }
}
