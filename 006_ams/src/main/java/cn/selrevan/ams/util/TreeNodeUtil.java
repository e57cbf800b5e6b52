/*
 * Turns a flat list of Tree nodes, linked by id and pId, into a nested forest. Roots are picked
 * first, then children are attached recursively by matching pId, and last every node that has
 * children is marked closed. Nodes are changed in place, so the returned roots are the same
 * objects as those in the input list.
 */
package cn.selrevan.ams.util;

import cn.selrevan.ams.pojo.dto.Tree;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 树节点
 * 
 */
public class TreeNodeUtil {

    /**
     * 获取树结构
     * 
     * @param treesList
     * @return
     */
    public static List<Tree> getTierTrees(List<Tree> treesList) {
        List<Tree> tierTrees = new ArrayList<>();
        List<Integer> idList = treesList.stream().map(i -> i.getId()).collect(Collectors.toList());
        for (Tree mt : treesList) {
            // A node is a root when its pId is 0, equals its own id, or points to an id that is
            // not in the list. For example, with ids 1 and 2 where node 2 has pId 7, both nodes
            // are roots.
            if (0 != mt.getpId() && mt.getId() != mt.getpId() && idList.contains(mt.getpId())) {
                continue;// 不是根节点
            }
            mt.setChildren(getChildrenNode(mt.getId(), treesList));
            tierTrees.add(mt);
        }
        setParentState(tierTrees); // 设置父节点状态为关闭
        return tierTrees;
    }

    /**
     * 递归获取树
     * 
     * @param pId
     * @param treesList
     * @return
     */
    private static List<Tree> getChildrenNode(int pId, List<Tree> treesList) {
        List<Tree> childrenNode = new ArrayList<>();
        for (Tree mt : treesList) {
            if (0 != mt.getpId() && mt.getId() != mt.getpId() && mt.getpId() == pId) {
                mt.setChildren(getChildrenNode(mt.getId(), treesList));
                childrenNode.add(mt);
            }
        }
        return childrenNode;
    }

    /**
     * 设置父节点状态为关闭
     * 
     * @param trees
     */
    private static void setParentState(List<Tree> trees) {
        for (Tree mt : trees) {
            if (mt.getChildren().size() > 0) {
                setParentState(mt.getChildren());
                // Only nodes with at least one child become closed, and leaves keep whatever state
                // they already had.
                mt.setState("closed");
            }
        }
    }
}
