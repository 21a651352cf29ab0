-- Tables, part 3: mall goods, carts, orders, shipping, returns, payments

CREATE TABLE dbo.EShopOrder (
    EShopOrderID int NOT NULL,
    No nvarchar(50),
    ComOrderNo nvarchar(50),
    Date datetime,
    Vipid nvarchar(50),
    Wxid nvarchar(50),
    DepartmentID nvarchar(50),
    tp_departmentid nvarchar(50),
    send_warehouseid nvarchar(50),
    send_employee nvarchar(50),
    EmployeeID nvarchar(50),
    employee_name nvarchar(50),
    SupplierID int,
    order_flag smallint,
    OrderKind tinyint,
    PointOrder tinyint,
    Type nvarchar(50),
    TranOrderFlag tinyint,
    AuditFlag smallint,
    lock_flag bit,
    pay_flag bit,
    send_flag bit,
    TallyFlag bit,
    PaymentType nvarchar(50),
    pay_no nvarchar(50),
    pay_time datetime,
    sales_time datetime,
    SalesNo nvarchar(50),
    RecieveTime datetime,
    ConcelTime datetime,
    AmountSum decimal(18,2),
    QuantitySum int,
    AllotSales decimal(18,2),
    DiscountMoney decimal(18,2),
    Payed decimal(18,2),
    Refund decimal(18,2),
    post_fee decimal(18,2),
    post_no nvarchar(50),
    post_companyname nvarchar(500),
    DeliveryType nvarchar(50),
    Carriermen nvarchar(50),
    MobilePhone nvarchar(50),
    Tel nvarchar(50),
    buyer_province nvarchar(50),
    buyer_city nvarchar(50),
    District nvarchar(50),
    Address nvarchar(500),
    Zip nvarchar(50),
    Memo nvarchar(500),
    SellMemo nvarchar(500),
    seller_memo nvarchar(50),
    buyer_message nvarchar(50),
    buyer_pay_memo nvarchar(50),
    buyer_alipay_no nvarchar(50),
    from_platform nvarchar(50),
    from_id nvarchar(50),
    InterfaceMemo tinyint,
    CashPaper decimal(18,2),
    CashPaperNo nvarchar(50),
    DepositAmount decimal(18,2),
    ExchangedPoint decimal(18,2),
    RecPoint decimal(18,2),
    RecPointRate decimal(18,4),
    SendPoint int,
    SendTimes decimal(18,2),
    ThisSalesPoint decimal(18,2),
    UseAmount bit,
    UsePoint bit,
    PayDepositMemo tinyint,
    PayDepositNum decimal(18,2),
    PayPointMemo tinyint,
    PayPointNum decimal(18,2),
    PayTicketMemo tinyint,
    PromotionsID int,
    PromotDec nvarchar(500),
    DistributeCode nvarchar(50),
    CONSTRAINT PK_EShopOrder PRIMARY KEY (EShopOrderID)
);

CREATE TABLE dbo.EShopOrderDetail (
    EShopOrderDetailID bigint IDENTITY(1,1) NOT NULL,
    EShopOrderID int,
    Sn int,
    GoodsID nvarchar(50),
    ColorID nvarchar(50),
    SizeID nvarchar(50),
    BarCode nvarchar(50),
    EmployeeID nvarchar(50),
    Quantity int,
    ReturnQty int,
    UnitPrice decimal(18,2),
    Discount decimal(18,4),
    DiscountRate decimal(18,4),
    Amount decimal(18,2),
    AllotSales decimal(18,2),
    RetailSales decimal(18,2),
    RetailAmount decimal(18,2),
    PurchaseAmount decimal(18,2),
    DeductionPoint decimal(18,2),
    Integral int,
    PackageNum int,
    SendPoint int,
    SendTimes decimal(18,2),
    Refund decimal(18,2),
    RefundDate datetime,
    Refunder nvarchar(50),
    RefundReason nvarchar(500),
    ReturnID bigint,
    CONSTRAINT PK_EShopOrderDetail PRIMARY KEY (EShopOrderDetailID)
);

CREATE TABLE dbo.W_Goods (
    GoodsID nvarchar(50) NOT NULL,
    Code nvarchar(50),
    GoodName nvarchar(500),
    GoodsTypeID nvarchar(50),
    GoodsSubTypeID nvarchar(50),
    SupplierID int,
    spu_id int,
    Price decimal(18,2),
    InitialPrice decimal(18,2),
    SupPrice decimal(18,2),
    Postage decimal(18,2),
    ImgPath nvarchar(500),
    LabelImgUrl nvarchar(500),
    AtList tinyint,
    ListTime datetime,
    SelfFlag tinyint,
    TakeSelf tinyint,
    ViewColor tinyint,
    ViewSize tinyint,
    PayByPoint tinyint,
    Integral int,
    HasBuyPoint tinyint,
    NoDiscount tinyint,
    NoUsePoint tinyint,
    NoUseTicket tinyint,
    ShipmentType tinyint,
    PackageNum int,
    PromotionsID int,
    FormID int,
    IndexValue int,
    Share int,
    InitialLaud int,
    InitialQty int,
    InitialShare int,
    GainType tinyint,
    ShopGain decimal(18,4),
    DepGain decimal(18,4),
    GuideGain decimal(18,4),
    BelGuideGain decimal(18,4),
    LeadGain decimal(18,4),
    RecommendGain decimal(18,4),
    DistribGain decimal(18,4),
    DistribShopGain decimal(18,4),
    SenderGain decimal(18,4),
    Created datetime,
    Creater nvarchar(50),
    Modified datetime,
    Modifier nvarchar(50),
    CONSTRAINT PK_W_Goods PRIMARY KEY (GoodsID)
);

CREATE TABLE dbo.W_GoodsDec (
    GoodsID nvarchar(50) NOT NULL,
    Dec nvarchar(max),
    CONSTRAINT PK_W_GoodsDec PRIMARY KEY (GoodsID)
);

CREATE TABLE dbo.W_GoodsDtlImg (
    GoodsID nvarchar(50) NOT NULL,
    GoodsDtlImgID int NOT NULL,
    GoodsDtlImgPath nvarchar(500),
    ImgIndex tinyint,
    CONSTRAINT PK_W_GoodsDtlImg PRIMARY KEY (GoodsID, GoodsDtlImgID)
);

CREATE TABLE dbo.W_GoodsImg (
    GoodsID nvarchar(50) NOT NULL,
    GoodsImgID int NOT NULL,
    GoodsImgPath nvarchar(500),
    MainImg tinyint,
    ImgIndex tinyint,
    CONSTRAINT PK_W_GoodsImg PRIMARY KEY (GoodsID, GoodsImgID)
);

CREATE TABLE dbo.W_GoodsLabel (
    GoodsID nvarchar(50) NOT NULL,
    LabelID int NOT NULL,
    CONSTRAINT PK_W_GoodsLabel PRIMARY KEY (GoodsID, LabelID)
);

CREATE TABLE dbo.W_GoodsLaud (
    LaudID bigint IDENTITY(1,1) NOT NULL,
    GoodsID nvarchar(50),
    Vipid nvarchar(50),
    LaudTime datetime,
    CONSTRAINT PK_W_GoodsLaud PRIMARY KEY (LaudID)
);

CREATE TABLE dbo.W_GoodsModelImg (
    GoodsID nvarchar(50) NOT NULL,
    ColorID nvarchar(50) NOT NULL,
    ImgPath nvarchar(500),
    ImgIndex tinyint,
    CONSTRAINT PK_W_GoodsModelImg PRIMARY KEY (GoodsID, ColorID)
);

CREATE TABLE dbo.W_GoodsPV (
    ID bigint IDENTITY(1,1) NOT NULL,
    GoodsID nvarchar(50),
    Vipid nvarchar(50),
    FormID int,
    ClickTime datetime,
    CONSTRAINT PK_W_GoodsPV PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_GoodsType (
    GoodsTypeID int NOT NULL,
    GoodsType nvarchar(50),
    DisplayInx int,
    CONSTRAINT PK_W_GoodsType PRIMARY KEY (GoodsTypeID)
);

CREATE TABLE dbo.W_GoodsWebType (
    GoodsID nvarchar(50) NOT NULL,
    GoodsTypeID int NOT NULL,
    CONSTRAINT PK_W_GoodsWebType PRIMARY KEY (GoodsID, GoodsTypeID)
);

CREATE TABLE dbo.W_Cart (
    Vipid nvarchar(50) NOT NULL,
    GoodsID nvarchar(50) NOT NULL,
    ColorID nvarchar(50) NOT NULL,
    SizeID nvarchar(50) NOT NULL,
    BuyKind tinyint NOT NULL,
    Quantity int,
    Dec nvarchar(max),
    DepartmentID nvarchar(50),
    BarCode nvarchar(50),
    CONSTRAINT PK_W_Cart PRIMARY KEY (Vipid, GoodsID, ColorID, SizeID, BuyKind)
);

CREATE TABLE dbo.W_FCart (
    Vipid nvarchar(50) NOT NULL,
    GoodsID nvarchar(50) NOT NULL,
    ColorID nvarchar(50) NOT NULL,
    SizeID nvarchar(50) NOT NULL,
    Quantity int,
    Dec nvarchar(max),
    DepartmentID nvarchar(50),
    CONSTRAINT PK_W_FCart PRIMARY KEY (Vipid, GoodsID, ColorID, SizeID)
);

CREATE TABLE dbo.W_GCart (
    GCartID bigint NOT NULL,
    EmployeeID nvarchar(50),
    Vipid nvarchar(50),
    GoodsID nvarchar(50),
    ColorID nvarchar(50),
    SizeID nvarchar(50),
    Quantity int,
    Price decimal(18,2),
    PromotionsID nvarchar(50),
    Muchable nvarchar(50),
    Fitting bigint,
    Dec nvarchar(max),
    CONSTRAINT PK_W_GCart PRIMARY KEY (GCartID)
);

CREATE TABLE dbo.W_ExpOrder (
    ID bigint IDENTITY(1,1) NOT NULL,
    EShopOrderID int,
    Reason nvarchar(500),
    Status tinyint,
    Created datetime,
    CONSTRAINT PK_W_ExpOrder PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_Shipment (
    Province bigint NOT NULL,
    Name nvarchar(500),
    Fee decimal(18,2),
    Created datetime,
    Creater nvarchar(50),
    Modified datetime,
    Modifier nvarchar(50),
    CONSTRAINT PK_W_Shipment PRIMARY KEY (Province)
);

CREATE TABLE dbo.W_Return (
    ReturnID bigint NOT NULL,
    ReturnNo nvarchar(50),
    return_sn nvarchar(50),
    No nvarchar(50),
    EShopOrderID int,
    Vipid nvarchar(50),
    DepartmentID nvarchar(50),
    Status tinyint,
    ReasonID tinyint,
    Resean nvarchar(500),
    CreateDate datetime,
    ConfirmDate datetime,
    Comfrimer nvarchar(50),
    DeliverDate datetime,
    RecieveDate datetime,
    Reciever nvarchar(50),
    RecieveShop nvarchar(50),
    FinishDate datetime,
    Finisher nvarchar(50),
    CancelDate datetime,
    CancelPerson nvarchar(50),
    DeliveryType nvarchar(50),
    post_no nvarchar(50),
    post_companyname nvarchar(500),
    post_fee decimal(18,2),
    State nvarchar(50),
    City nvarchar(50),
    Direct nvarchar(50),
    Adress nvarchar(500),
    Payed decimal(18,2),
    PaymentType nvarchar(50),
    ReturnMoney decimal(18,2),
    DiscountMoney decimal(18,2),
    DepositAmount decimal(18,2),
    ExchangedPoint decimal(18,2),
    TicketMony decimal(18,2),
    TicketToAmount tinyint,
    RecPoint decimal(18,2),
    RecPointRate decimal(18,4),
    SendPoint int,
    SendTimes decimal(18,2),
    ReturnPoint int,
    ReturnPointMemo tinyint,
    ReturnDepositMemo tinyint,
    PointOrder tinyint,
    InterfaceMemo tinyint,
    CONSTRAINT PK_W_Return PRIMARY KEY (ReturnID)
);

CREATE TABLE dbo.W_ReturnDtl (
    ReturnID bigint NOT NULL,
    GoodsID nvarchar(50) NOT NULL,
    ColorID nvarchar(50) NOT NULL,
    SizeID nvarchar(50) NOT NULL,
    Quantity int,
    UnitPrice decimal(18,2),
    Amount decimal(18,2),
    AllotSales decimal(18,2),
    Integral int,
    SendPoint int,
    SendTimes decimal(18,2),
    CONSTRAINT PK_W_ReturnDtl PRIMARY KEY (ReturnID, GoodsID, ColorID, SizeID)
);

CREATE TABLE dbo.W_Payments (
    PromotionsID int NOT NULL,
    PaymentID int NOT NULL,
    Payment decimal(18,2),
    Discount decimal(18,4),
    BillID bigint,
    CONSTRAINT PK_W_Payments PRIMARY KEY (PromotionsID, PaymentID)
);

CREATE TABLE dbo.W_PaymentsDept (
    PromotionsID int NOT NULL,
    DepartmentID nvarchar(50) NOT NULL,
    Created datetime,
    CONSTRAINT PK_W_PaymentsDept PRIMARY KEY (PromotionsID, DepartmentID)
);

CREATE TABLE dbo.WD_Orders (
    OrderID bigint NOT NULL,
    SourceOrderID nvarchar(50),
    Source nvarchar(50),
    OrderType tinyint,
    Date datetime,
    Vipid nvarchar(50),
    DepartmentID nvarchar(50),
    Department nvarchar(50),
    AllotSales decimal(18,2),
    Status tinyint,
    AmountSum decimal(18,2),
    QuantitySum int,
    pay_time datetime,
    VIPName nvarchar(500),
    VipPhoto nvarchar(500),
    wxId nvarchar(50),
    updated tinyint,
    CONSTRAINT PK_WD_Orders PRIMARY KEY (OrderID)
);

CREATE TABLE dbo.WD_OrdersDtl (
    OrderID bigint NOT NULL,
    GoodsID nvarchar(50) NOT NULL,
    ColorID nvarchar(50) NOT NULL,
    SizeID nvarchar(50) NOT NULL,
    Code nvarchar(50),
    GoodName nvarchar(500),
    Color nvarchar(50),
    Size nvarchar(50),
    GoodsType nvarchar(50),
    ImgPath nvarchar(500),
    EmployeeID nvarchar(50),
    Quantity int,
    Price decimal(18,2),
    InitialPrice decimal(18,2),
    Amount decimal(18,2),
    AllotSales decimal(18,2),
    CONSTRAINT PK_WD_OrdersDtl PRIMARY KEY (OrderID, GoodsID, ColorID, SizeID)
);

CREATE TABLE dbo.W_SizeChart (
    SizeChartID int IDENTITY(1,1) NOT NULL,
    SizeType tinyint,
    SizeID nvarchar(50),
    Height1 decimal(18,2),
    Height2 decimal(18,2),
    Weight1 decimal(18,2),
    Weight2 decimal(18,2),
    DisplayIndex smallint,
    CONSTRAINT PK_W_SizeChart PRIMARY KEY (SizeChartID)
);

CREATE TABLE dbo.W_Supporting (
    GoodsID nvarchar(50) NOT NULL,
    SupportingID int NOT NULL,
    Name nvarchar(500),
    CONSTRAINT PK_W_Supporting PRIMARY KEY (GoodsID, SupportingID)
);
