/*
 * Holds one menu setting (a name, an integer value, its upper limit and a description), with child
 * items forming a tree.
 */
package RenroNex;

/**
 * 数据模型
 */

//菜单记录类
public class MenuItem
{
	//此设置的名称
    public String name = "xxx";
    //此设置的值
    public int value = -1;
    //此设置的可选值的上限
    public int limit = 2000;
    //此菜单的简要描述
    public String description = "";
    public MenuItem[] children = new MenuItem[0];
    
	public void init(String name, String value, String limit,String description)
    {
        this.name = name;
        this.description = description; 
        try 
        {
        	// If value fails to parse, limit is skipped too and both keep earlier values.
        	this.value = Integer.parseInt(value);
        	this.limit = Integer.parseInt(limit);
        }
        catch (Exception ignore) {}
    }

    /**
     * 定义子项目
     */
    public void setChildren(MenuItem[] children)
    {
        this.children = children;
    }

    
}
