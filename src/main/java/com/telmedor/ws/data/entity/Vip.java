/*
 * Plain data record for one member. It holds identity strings, contact and address text, several
 * Date stamps, Boolean flags, BigDecimal point and money amounts, and a few Byte and Integer
 * codes. Every String setter trims leading and trailing whitespace and keeps null as null.
 * Non-string setters store the argument unchanged. No setter checks ranges or relations between
 * fields, and no getter alters what was stored.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;
import java.util.Date;

public class Vip {
    /**
     * A value set through setVipid is trimmed, but a whitespace-only input becomes an empty string
     * rather than null, so a test for missing data has to check both.
     */
    private String vipid;

    private String code;

    private String vip;

    private String vipno;

    private String mobilephone;

    private String mobilephone2;

    private String tel;

    private String sex;

    private String departmentid;

    private String viptypeid;

    /**
     * Date fields hold the caller's own mutable object, so a later change to that Date shows
     * through here, and the getter returns the same instance.
     */
    private Date begindate;

    private Date enddate;

    private Date birthday;

    private Date modifydate;

    /**
     * The flags are boxed: null means not set and is distinct from false, so unboxing an unset
     * flag in a condition throws a NullPointerException.
     */
    private Boolean useflag;

    private Boolean stopflag;

    /**
     * The amounts are BigDecimal, whose equals also compares scale, so 1.0 and 1.00 are not equal
     * while compareTo returns 0 for them.
     */
    private BigDecimal salespoint;

    private BigDecimal usablepoint;

    private BigDecimal usabledepositamount;

    private BigDecimal initsalespoint;

    private BigDecimal exchangedpoint;

    private BigDecimal freezeamount;

    private BigDecimal freezepoint;

    private BigDecimal buyprice;

    private String oftenevection;

    private String country;

    private String province;

    private String city;

    private String county;

    private String address;

    private Date enrollmentdate;

    private String nickname;

    private String linenickname;

    private String recommendercode;

    private String wxid;

    private String weixincode;

    private String vippassword;

    private String password;

    private Boolean isdistribute;

    private Boolean isguide;

    private String photourl;

    private Boolean defaultloginflag;

    /**
     * Byte covers -128 to 127, so any code stored here must fit that range; null means not set.
     */
    private Byte registtype;

    private String belongguide;

    private String employeeid;

    private Boolean allowedarrearflag;

    private BigDecimal allowdepositrate;

    private Boolean attention;

    private Date interactiontime;

    private Date lastchatdate;

    /**
     * Boxed count that stays null until set, so arithmetic on it needs a null check first.
     */
    private Integer buytimes;

    private BigDecimal purchasedamount;

    private Date lastpurchaseddate;

    private String email;

    private String idno;

    private String vipbank;

    private String vipbankno;

    private String holdname;

    private Byte finishinfoflag;

    private String clothingsize;

    private String shoessize;

    /**
     * An Integer, unlike the String identifiers above, so it is stored untrimmed and can be null.
     */
    private Integer customerId;

    private String memo;

    private String department;

    private String viptype;

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        // The ternary skips trim() for null, which avoids a NullPointerException. Example: "  V001
        // " is stored as "V001", and null stays null.
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // The same trimming applies, so " C01" and "C01" are stored identically and compare equal
        // afterwards.
        this.code = code == null ? null : code.trim();
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip == null ? null : vip.trim();
    }

    public String getVipno() {
        return vipno;
    }

    public void setVipno(String vipno) {
        this.vipno = vipno == null ? null : vipno.trim();
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        // Only the ends are trimmed, so inner spaces such as "138 0000" remain, and no phone
        // format is checked.
        this.mobilephone = mobilephone == null ? null : mobilephone.trim();
    }

    public String getMobilephone2() {
        return mobilephone2;
    }

    public void setMobilephone2(String mobilephone2) {
        this.mobilephone2 = mobilephone2 == null ? null : mobilephone2.trim();
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel == null ? null : tel.trim();
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        // Any trimmed string is accepted; the code holds no fixed set of allowed values.
        this.sex = sex == null ? null : sex.trim();
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }

    public String getViptypeid() {
        return viptypeid;
    }

    public void setViptypeid(String viptypeid) {
        this.viptypeid = viptypeid == null ? null : viptypeid.trim();
    }

    public Date getBegindate() {
        return begindate;
    }

    public void setBegindate(Date begindate) {
        // Stored without comparison to enddate, so an end before the begin is kept as given.
        this.begindate = begindate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Date getModifydate() {
        return modifydate;
    }

    public void setModifydate(Date modifydate) {
        this.modifydate = modifydate;
    }

    public Boolean getUseflag() {
        return useflag;
    }

    public void setUseflag(Boolean useflag) {
        this.useflag = useflag;
    }

    public Boolean getStopflag() {
        return stopflag;
    }

    public void setStopflag(Boolean stopflag) {
        this.stopflag = stopflag;
    }

    public BigDecimal getSalespoint() {
        return salespoint;
    }

    public void setSalespoint(BigDecimal salespoint) {
        // No relation among salespoint, usablepoint, exchangedpoint and the freeze amounts is
        // enforced, and negative values are accepted.
        this.salespoint = salespoint;
    }

    public BigDecimal getUsablepoint() {
        return usablepoint;
    }

    public void setUsablepoint(BigDecimal usablepoint) {
        this.usablepoint = usablepoint;
    }

    public BigDecimal getUsabledepositamount() {
        return usabledepositamount;
    }

    public void setUsabledepositamount(BigDecimal usabledepositamount) {
        // The BigDecimal is stored as passed; since BigDecimal is immutable, sharing the reference
        // cannot change this field later.
        this.usabledepositamount = usabledepositamount;
    }

    public BigDecimal getInitsalespoint() {
        return initsalespoint;
    }

    public void setInitsalespoint(BigDecimal initsalespoint) {
        this.initsalespoint = initsalespoint;
    }

    public BigDecimal getExchangedpoint() {
        return exchangedpoint;
    }

    public void setExchangedpoint(BigDecimal exchangedpoint) {
        this.exchangedpoint = exchangedpoint;
    }

    public BigDecimal getFreezeamount() {
        return freezeamount;
    }

    public void setFreezeamount(BigDecimal freezeamount) {
        this.freezeamount = freezeamount;
    }

    public BigDecimal getFreezepoint() {
        return freezepoint;
    }

    public void setFreezepoint(BigDecimal freezepoint) {
        this.freezepoint = freezepoint;
    }

    public BigDecimal getBuyprice() {
        return buyprice;
    }

    public void setBuyprice(BigDecimal buyprice) {
        this.buyprice = buyprice;
    }

    public String getOftenevection() {
        return oftenevection;
    }

    public void setOftenevection(String oftenevection) {
        this.oftenevection = oftenevection == null ? null : oftenevection.trim();
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country == null ? null : country.trim();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province == null ? null : province.trim();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? null : city.trim();
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county == null ? null : county.trim();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        // String.trim removes only characters up to U+0020, so a full-width space (U+3000) at
        // either end of an address is kept.
        this.address = address == null ? null : address.trim();
    }

    public Date getEnrollmentdate() {
        return enrollmentdate;
    }

    public void setEnrollmentdate(Date enrollmentdate) {
        this.enrollmentdate = enrollmentdate;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? null : nickname.trim();
    }

    public String getLinenickname() {
        return linenickname;
    }

    public void setLinenickname(String linenickname) {
        this.linenickname = linenickname == null ? null : linenickname.trim();
    }

    public String getRecommendercode() {
        return recommendercode;
    }

    public void setRecommendercode(String recommendercode) {
        // Trimmed like the other strings; nothing checks that the code refers to an existing
        // member.
        this.recommendercode = recommendercode == null ? null : recommendercode.trim();
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid == null ? null : wxid.trim();
    }

    public String getWeixincode() {
        return weixincode;
    }

    public void setWeixincode(String weixincode) {
        this.weixincode = weixincode == null ? null : weixincode.trim();
    }

    public String getVippassword() {
        return vippassword;
    }

    public void setVippassword(String vippassword) {
        this.vippassword = vippassword == null ? null : vippassword.trim();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Leading and trailing spaces are removed before storing, so " abc " and "abc" end up as
        // the same stored value.
        this.password = password == null ? null : password.trim();
    }

    public Boolean getIsdistribute() {
        return isdistribute;
    }

    public void setIsdistribute(Boolean isdistribute) {
        this.isdistribute = isdistribute;
    }

    public Boolean getIsguide() {
        return isguide;
    }

    public void setIsguide(Boolean isguide) {
        this.isguide = isguide;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl == null ? null : photourl.trim();
    }

    public Boolean getDefaultloginflag() {
        return defaultloginflag;
    }

    public void setDefaultloginflag(Boolean defaultloginflag) {
        this.defaultloginflag = defaultloginflag;
    }

    public Byte getRegisttype() {
        return registtype;
    }

    public void setRegisttype(Byte registtype) {
        // Stores the boxed Byte as given, null included; the meaning of each code is not defined
        // here.
        this.registtype = registtype;
    }

    public String getBelongguide() {
        return belongguide;
    }

    public void setBelongguide(String belongguide) {
        this.belongguide = belongguide == null ? null : belongguide.trim();
    }

    public String getemployeeid() {
        return employeeid;
    }

    public void setemployeeid(String employeeid) {
        // The lowercase accessor pair reads and writes the employeeid field and trims it the same
        // way as the other string setters.
        this.employeeid = employeeid == null ? null : employeeid.trim();
    }

    public Boolean getAllowedarrearflag() {
        return allowedarrearflag;
    }

    public void setAllowedarrearflag(Boolean allowedarrearflag) {
        this.allowedarrearflag = allowedarrearflag;
    }

    public BigDecimal getAllowdepositrate() {
        return allowdepositrate;
    }

    public void setAllowdepositrate(BigDecimal allowdepositrate) {
        // No bounds are checked, so a rate of any sign or scale is kept exactly as passed.
        this.allowdepositrate = allowdepositrate;
    }

    public Boolean getAttention() {
        return attention;
    }

    public void setAttention(Boolean attention) {
        this.attention = attention;
    }

    public Date getInteractiontime() {
        return interactiontime;
    }

    public void setInteractiontime(Date interactiontime) {
        this.interactiontime = interactiontime;
    }

    public Date getLastchatdate() {
        return lastchatdate;
    }

    public void setLastchatdate(Date lastchatdate) {
        this.lastchatdate = lastchatdate;
    }

    public Integer getBuytimes() {
        return buytimes;
    }

    public void setBuytimes(Integer buytimes) {
        // Accepts null and negative counts; nothing links this count to purchasedamount or
        // lastpurchaseddate.
        this.buytimes = buytimes;
    }

    public BigDecimal getPurchasedamount() {
        return purchasedamount;
    }

    public void setPurchasedamount(BigDecimal purchasedamount) {
        this.purchasedamount = purchasedamount;
    }

    public Date getLastpurchaseddate() {
        return lastpurchaseddate;
    }

    public void setLastpurchaseddate(Date lastpurchaseddate) {
        this.lastpurchaseddate = lastpurchaseddate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Only trimmed; the address format is not validated.
        this.email = email == null ? null : email.trim();
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno == null ? null : idno.trim();
    }

    public String getVipbank() {
        return vipbank;
    }

    public void setVipbank(String vipbank) {
        this.vipbank = vipbank == null ? null : vipbank.trim();
    }

    public String getVipbankno() {
        return vipbankno;
    }

    public void setVipbankno(String vipbankno) {
        // Trimmed at both ends only, so inner spaces or dashes in the number are kept.
        this.vipbankno = vipbankno == null ? null : vipbankno.trim();
    }

    public String getHoldname() {
        return holdname;
    }

    public void setHoldname(String holdname) {
        this.holdname = holdname == null ? null : holdname.trim();
    }

    public Byte getFinishinfoflag() {
        return finishinfoflag;
    }

    public void setFinishinfoflag(Byte finishinfoflag) {
        // A separate Byte from registtype, with the same -128 to 127 range and null meaning unset.
        this.finishinfoflag = finishinfoflag;
    }

    public String getClothingsize() {
        return clothingsize;
    }

    public void setClothingsize(String clothingsize) {
        this.clothingsize = clothingsize == null ? null : clothingsize.trim();
    }

    public String getShoessize() {
        return shoessize;
    }

    public void setShoessize(String shoessize) {
        this.shoessize = shoessize == null ? null : shoessize.trim();
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        // Trimmed like the other text fields, so a memo of only spaces is stored as an empty
        // string.
        this.memo = memo == null ? null : memo.trim();
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department == null ? null : department.trim();
    }

    public String getViptype() {
        return viptype;
    }

    public void setViptype(String viptype) {
        // This text is stored independently of viptypeid, and no code keeps the two consistent.
        this.viptype = viptype == null ? null : viptype.trim();
    }
}
