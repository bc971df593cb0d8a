/*
 * Paging criteria that Spring binds from request parameters for the list endpoint. Page and size
 * are boxed Integers, so an absent parameter stays null rather than becoming zero.
 */
package cc.melvilor.example.model;

/**
 * 用户分页查询条件
 */
public class UserQuery {

    /**
     * 页码
     */
    private Integer page;

    /**
     * 每页条数
     */
    private Integer size;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
