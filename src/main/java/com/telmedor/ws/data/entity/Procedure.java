/*
 * Groups numbered slots of several types into one object: Integer, Long, BigDecimal and String
 * slots, plus two outString and two bigDecimal slots, each behind a plain getter and setter.
 * Nothing in the class gives a slot a meaning. The code that fills an instance and the code that
 * reads it must agree on which slot carries which value. All slots start null.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

/**
 * The outString fields are ordinary read-write fields, just like the param fields. Nothing here
 * marks a slot as input or output, and a value set in any slot stays until it is overwritten.
 */
public class Procedure {
    
    
    private Integer paramInt1;//对应功能:具体意义请查看相应的存储过程
    
    private Integer paramInt2;
    
    /**
     * Each slot is a separate field, so a value set through setParamInt1 is not visible through
     * getParamLong1 or any other accessor.
     */
    private Long paramLong1;
    
    private BigDecimal paramBigDecimal1;
    
    private BigDecimal paramBigDecimal2;
    
    private Long paramLong2;
    
    private String paramString1;
    
    private String paramString2;
    
    /**
     * Apart from their names, outString1 and outString2 behave the same as the paramString fields,
     * and a caller can set them before anything reads them.
     */
    private String outString1;
    
    private String outString2;
    
    private String paramString3;
    
    private String paramString4;
    
    private String paramString5;
    
    private String paramString6;
    
    private String paramString7;
    
    private String paramString8;
    
    private String paramString9;
    
    /**
     * These lack the param prefix but work exactly like paramBigDecimal1 and paramBigDecimal2:
     * separate fields, each with its own accessors.
     */
    private BigDecimal bigDecimal1;
    
    private BigDecimal bigDecimal2;
    
    /**
     * The accessors follow a different order from the field declarations. The order has no effect,
     * because each pair touches only its own field.
     */
    public BigDecimal getParamBigDecimal2() {
        return paramBigDecimal2;
    }

    public void setParamBigDecimal2(BigDecimal paramBigDecimal2) {
        this.paramBigDecimal2 = paramBigDecimal2;
    }

    public Long getParamLong1() {
        return paramLong1;
    }

    public void setParamLong1(Long paramLong1) {
        this.paramLong1 = paramLong1;
    }

    public Long getParamLong2() {
        return paramLong2;
    }

    public void setParamLong2(Long paramLong2) {
        this.paramLong2 = paramLong2;
    }

    public String getParamString9() {
        return paramString9;
    }

    public void setParamString9(String paramString9) {
        this.paramString9 = paramString9;
    }

    public String getParamString8() {
        return paramString8;
    }

    public void setParamString8(String paramString8) {
        this.paramString8 = paramString8;
    }

    public String getParamString5() {
        return paramString5;
    }

    public void setParamString5(String paramString5) {
        this.paramString5 = paramString5;
    }

    public String getParamString6() {
        return paramString6;
    }

    public void setParamString6(String paramString6) {
        this.paramString6 = paramString6;
    }

    public String getParamString7() {
        return paramString7;
    }

    public void setParamString7(String paramString7) {
        this.paramString7 = paramString7;
    }

    public String getParamString4() {
        return paramString4;
    }

    public void setParamString4(String paramString4) {
        this.paramString4 = paramString4;
    }

    public BigDecimal getBigDecimal1() {
        return bigDecimal1;
    }

    public void setBigDecimal1(BigDecimal bigDecimal1) {
        this.bigDecimal1 = bigDecimal1;
    }

    public BigDecimal getBigDecimal2() {
        return bigDecimal2;
    }

    public void setBigDecimal2(BigDecimal bigDecimal2) {
        this.bigDecimal2 = bigDecimal2;
    }

    public Integer getParamInt1() {
        return paramInt1;
    }

    public void setParamInt1(Integer paramInt1) {
        this.paramInt1 = paramInt1;
    }

    public String getParamString1() {
        return paramString1;
    }

    public void setParamString1(String paramString1) {
        this.paramString1 = paramString1;
    }

    public String getParamString2() {
        return paramString2;
    }

    public void setParamString2(String paramString2) {
        this.paramString2 = paramString2;
    }

    public String getOutString1() {
        return outString1;
    }

    public void setOutString1(String outString1) {
        this.outString1 = outString1;
    }

    public String getOutString2() {
        return outString2;
    }

    public void setOutString2(String outString2) {
        this.outString2 = outString2;
    }

    public String getParamString3() {
        return paramString3;
    }

    public void setParamString3(String paramString3) {
        this.paramString3 = paramString3;
    }

    public BigDecimal getParamBigDecimal1() {
        return paramBigDecimal1;
    }

    public void setParamBigDecimal1(BigDecimal paramBigDecimal1) {
        this.paramBigDecimal1 = paramBigDecimal1;
    }

    public Integer getParamInt2() {
        return paramInt2;
    }

    public void setParamInt2(Integer paramInt2) {
        this.paramInt2 = paramInt2;
    }
}
