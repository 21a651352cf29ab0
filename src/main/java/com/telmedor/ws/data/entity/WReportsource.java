/*
 * Carries one goods line of a store allocation document, identified by the document number and
 * goods code from WReportsourceKey. It holds the goods code and name, document date, order number,
 * sold and returned quantities and amounts, executed sales, the member and owning department, and
 * the salesperson with commission rate and amount. Each field is read and written directly. No
 * method computes amounts from quantities or commission from the rate.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class WReportsource extends WReportsourceKey {
    //商品代码
    private String code;
    //商品名称
    private String goodname;
    //配货单日期
    private Date created;
    //优购订单号
    private String orderno;
    //优购订单数量
    private Integer saleqty;
    //优购订单退货数量
    private Integer returnqty;
    //销售金额
    private BigDecimal totalsale;
    //退货销售金额
    private BigDecimal totalreturn;
    //执行销售
    private BigDecimal allotsales;
    //优购会员代码
    private String vipid;
    /**
     * Member name held next to vipid. Nothing here ties it to vipid, so the two can disagree if
     * only one is set.
     */
    private String vipname;
    //优购会员责任部门
    private String ownerdeptid;
    /**
     * Name of the department in ownerdeptid, set independently of the id.
     */
    private String ownerdeptname;
    //销售员工
    private String employee;
    /**
     * Name of the employee in employee, also set independently of that code.
     */
    private String emplname;
    //员工提成比例
    private BigDecimal employeerate;
    //员工提成金额
    private BigDecimal employeeamt;

    /**
     * This goods code is a separate field from the inherited goodsid, and the class does not keep
     * the two equal.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGoodname() {
        return goodname;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public Integer getSaleqty() {
        return saleqty;
    }

    public void setSaleqty(Integer saleqty) {
        this.saleqty = saleqty;
    }

    /**
     * Returned quantity as an Integer. Null means not recorded, which is not the same as 0
     * returns.
     */
    public Integer getReturnqty() {
        return returnqty;
    }

    public void setReturnqty(Integer returnqty) {
        this.returnqty = returnqty;
    }

    public BigDecimal getTotalsale() {
        return totalsale;
    }

    public void setTotalsale(BigDecimal totalsale) {
        this.totalsale = totalsale;
    }

    public BigDecimal getTotalreturn() {
        return totalreturn;
    }

    public void setTotalreturn(BigDecimal totalreturn) {
        this.totalreturn = totalreturn;
    }

    public BigDecimal getAllotsales() {
        return allotsales;
    }

    public void setAllotsales(BigDecimal allotsales) {
        this.allotsales = allotsales;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public String getVipname() {
        return vipname;
    }

    public void setVipname(String vipname) {
        this.vipname = vipname;
    }

    public String getOwnerdeptid() {
        return ownerdeptid;
    }

    public void setOwnerdeptid(String ownerdeptid) {
        this.ownerdeptid = ownerdeptid;
    }

    public String getOwnerdeptname() {
        return ownerdeptname;
    }

    public void setOwnerdeptname(String ownerdeptname) {
        this.ownerdeptname = ownerdeptname;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getEmplname() {
        return emplname;
    }

    public void setEmplname(String emplname) {
        this.emplname = emplname;
    }

    /**
     * Commission rate as a BigDecimal. employeeamt is stored alongside it rather than computed, so
     * a rate of 0.03 on 1000 of sales does not set employeeamt to 30 here.
     */
    public BigDecimal getEmployeerate() {
        return employeerate;
    }

    public void setEmployeerate(BigDecimal employeerate) {
        this.employeerate = employeerate;
    }

    public BigDecimal getEmployeeamt() {
        return employeeamt;
    }

    public void setEmployeeamt(BigDecimal employeeamt) {
        this.employeeamt = employeeamt;
    }
}
