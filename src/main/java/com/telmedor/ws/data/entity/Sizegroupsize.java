/*
 * Extends SizegroupsizeKey, so each object carries the inherited sizegroupid and sizeid alongside
 * its own no, size and two Boolean flags. All of these are plain fields behind getters and
 * setters.
 */
package com.telmedor.ws.data.entity;

public class Sizegroupsize extends SizegroupsizeKey {
    private Integer no;

    private String size;

    /**
     * Both flags are Boolean and may be null; unboxing a null flag inside a condition throws
     * NullPointerException.
     */
    private Boolean invoicesizegroupflag;

    private Boolean invoiceonlyflag;

    public Integer getNo() {
        return no;
    }

    public void setNo(Integer no) {
        this.no = no;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Boolean getInvoicesizegroupflag() {
        return invoicesizegroupflag;
    }

    public void setInvoicesizegroupflag(Boolean invoicesizegroupflag) {
        this.invoicesizegroupflag = invoicesizegroupflag;
    }

    public Boolean getInvoiceonlyflag() {
        return invoiceonlyflag;
    }

    public void setInvoiceonlyflag(Boolean invoiceonlyflag) {
        this.invoiceonlyflag = invoiceonlyflag;
    }
}
