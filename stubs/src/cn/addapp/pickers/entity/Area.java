/* Stand-in for cn.addapp pickers (not served): the id and name shared by Province, City and County. */
package cn.addapp.pickers.entity;

public class Area {
    private String areaId;
    private String areaName;

    public String getAreaId() { return areaId; }
    public void setAreaId(String areaId) { this.areaId = areaId; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
}
