-- Tables that the SQL in the code names and no mapper covers.

-- Reasons offered for a return (W_Return.ReasonID).
CREATE TABLE dbo.W_ReturnReason (
	ReasonID int IDENTITY(1,1) NOT NULL PRIMARY KEY,
	Reason nvarchar(100) NULL
);

-- The Regent ERP's tables (read and written through the key dataSource3 and the fx_ procedures):
-- members with their point balance, the point ledger, coupons and members' sales.
CREATE TABLE dbo.CustomerVIP (
	VIP varchar(50) NOT NULL PRIMARY KEY,
	Name nvarchar(50) NULL,
	MobileTel varchar(50) NULL,
	Sex nvarchar(10) NULL,
	Province nvarchar(50) NULL,
	City nvarchar(50) NULL,
	BirthDate datetime NULL,
	Email varchar(100) NULL,
	VipGrade nvarchar(50) NULL,
	Customer_ID varchar(50) NULL,
	Status nvarchar(20) NULL,
	Point decimal(18,2) NOT NULL DEFAULT 0,
	Input_Date datetime NULL,
	BegainDate datetime NULL
);

CREATE TABLE dbo.CustomerVIPPoint (
	ID int IDENTITY(1,1) NOT NULL PRIMARY KEY,
	VIP varchar(50) NOT NULL,
	Point decimal(18,2) NOT NULL,
	Customer_ID varchar(50) NULL,
	Remark nvarchar(200) NULL,
	Input_Date datetime NULL
);

CREATE TABLE dbo.TokenCoil (
	TokenCoilID varchar(50) NOT NULL PRIMARY KEY,
	Vip varchar(50) NOT NULL,
	Amount decimal(18,2) NULL,
	EndDate datetime NULL,
	CustLst nvarchar(max) NULL,
	SendCust varchar(50) NULL,
	Remark nvarchar(200) NULL,
	Input_Date datetime NULL,
	Depose bit NOT NULL DEFAULT 0,
	CheckID varchar(50) NULL,
	Check_Customer_ID varchar(50) NULL,
	CheckDate datetime NULL
);

CREATE TABLE dbo.CustomerVIPSale (
	ID int IDENTITY(1,1) NOT NULL PRIMARY KEY,
	VIP varchar(50) NOT NULL,
	Customer_ID varchar(50) NULL,
	Amount decimal(18,2) NOT NULL,
	Sale_Date datetime NOT NULL
);

-- The tables that A_TableID numbers: generateTableID registers each table and field on first use.
CREATE TABLE dbo.A_Table (
	TableID int IDENTITY(1,1) NOT NULL PRIMARY KEY,
	TableName nvarchar(100) NOT NULL,
	FieldName nvarchar(100) NOT NULL
);
-- Tables: goods, colours, sizes, stores, staff, POS sales, areas, logistics, numbering, log
CREATE TABLE dbo.Barcode (
  BarCode nvarchar(100) NULL,
  GoodsID nvarchar(100) NOT NULL,
  ColorID nvarchar(100) NOT NULL,
  SizeID nvarchar(100) NOT NULL,
  CONSTRAINT PK_Barcode PRIMARY KEY (GoodsID, ColorID, SizeID)
);
CREATE TABLE dbo.Color (
  ColorID nvarchar(100) NOT NULL,
  No nvarchar(100) NULL,
  Color nvarchar(100) NULL,
  HelpCode nvarchar(100) NULL,
  SupplierID int NULL,
  UseFlag bit NULL,
  StopFlag bit NULL,
  CONSTRAINT PK_Color PRIMARY KEY (ColorID)
);
CREATE TABLE dbo.Size (
  SizeID nvarchar(100) NOT NULL,
  No nvarchar(100) NULL,
  Size nvarchar(100) NULL,
  Memo nvarchar(100) NULL,
  SupplierID int NULL,
  UseFlag bit NULL,
  OtherFlag bit NULL,
  CONSTRAINT PK_Size PRIMARY KEY (SizeID)
);
CREATE TABLE dbo.SizeGroupSize (
  SizeGroupID nvarchar(100) NOT NULL,
  SizeID nvarchar(100) NOT NULL,
  No int NULL,
  Size nvarchar(100) NULL,
  InvoiceSizeGroupFlag bit NULL,
  InvoiceOnlyFlag bit NULL,
  CONSTRAINT PK_SizeGroupSize PRIMARY KEY (SizeGroupID, SizeID)
);
CREATE TABLE dbo.Goods (
  GoodsID nvarchar(100) NOT NULL,
  Code nvarchar(100) NULL,
  Name nvarchar(100) NULL,
  GoodsTypeID nvarchar(100) NULL,
  SubType nvarchar(100) NULL,
  VIPPrice decimal(18,4) NULL,
  RetailSales decimal(18,4) NULL,
  WSupplierID int NULL,
  UseFlag bit NULL,
  CONSTRAINT PK_Goods PRIMARY KEY (GoodsID)
);
CREATE TABLE dbo.GoodsColor (
  GoodsID nvarchar(100) NOT NULL,
  ColorID nvarchar(100) NOT NULL,
  StopFlag bit NULL,
  CONSTRAINT PK_GoodsColor PRIMARY KEY (GoodsID, ColorID)
);
CREATE TABLE dbo.GoodsSize (
  GoodsSizeID int NOT NULL,
  GoodsID nvarchar(100) NULL,
  SizeID nvarchar(100) NULL,
  SizeGroupID nvarchar(100) NULL,
  CONSTRAINT PK_GoodsSize PRIMARY KEY (GoodsSizeID)
);
CREATE TABLE dbo.GoodsSubType (
  GoodsSubTypeID nvarchar(100) NOT NULL,
  GoodsTypeID nvarchar(100) NOT NULL,
  Name nvarchar(100) NULL,
  DisplayInx int NULL,
  CONSTRAINT PK_GoodsSubType PRIMARY KEY (GoodsSubTypeID, GoodsTypeID)
);
CREATE TABLE dbo.GoodsType (
  GoodsTypeID nvarchar(100) NOT NULL,
  GoodsType nvarchar(100) NULL,
  EName nvarchar(100) NULL,
  OtherName nvarchar(100) NULL,
  SizeGroupID nvarchar(100) NULL,
  UseFlag bit NULL,
  MaterialFlag bit NULL,
  StockSubject nvarchar(100) NULL,
  SalesSubject nvarchar(100) NULL,
  CostSubject nvarchar(100) NULL,
  OnlineIndent bit NULL,
  Code nvarchar(100) NULL,
  IsOnline bit NULL,
  RecommendOnline nvarchar(100) NULL,
  UseBoxInOrd bit NULL,
  ProductCostItem nvarchar(100) NULL,
  DisplayInx int NULL,
  ImageUrl nvarchar(100) NULL,
  CONSTRAINT PK_GoodsType PRIMARY KEY (GoodsTypeID)
);
CREATE TABLE dbo.Department (
  DepartmentID nvarchar(100) NOT NULL,
  Code nvarchar(100) NULL,
  Department nvarchar(100) NULL,
  DepartmentTypeID nvarchar(100) NULL,
  DeptType nvarchar(100) NULL,
  DetptKind int NULL,
  DistrictID nvarchar(100) NULL,
  Province nvarchar(100) NULL,
  City nvarchar(100) NULL,
  County nvarchar(100) NULL,
  Addr nvarchar(100) NULL,
  Tel nvarchar(100) NULL,
  Contact nvarchar(100) NULL,
  location_x nvarchar(100) NULL,
  location_y nvarchar(100) NULL,
  WorkTime nvarchar(100) NULL,
  ShopImageUrl nvarchar(100) NULL,
  ActivityImg nvarchar(100) NULL,
  Grade int NULL,
  EmployeeID nvarchar(100) NULL,
  DefaultFlag bit NULL,
  StopFlag bit NULL DEFAULT 0,
  UseFlag bit NULL,
  SendFlag bit NULL DEFAULT 0,
  EShopSendFlag bit NULL,
  RouteFlag tinyint NULL,
  RateReCashValue decimal(18,4) NULL,
  ReCashByRecommender decimal(18,4) NULL,
  CONSTRAINT PK_Department PRIMARY KEY (DepartmentID)
);
CREATE TABLE dbo.DepartmentType (
  DepartmentTypeID nvarchar(100) NOT NULL,
  DepartmentType nvarchar(100) NULL,
  UseFlag bit NULL,
  ReportStockFlag bit NULL,
  CONSTRAINT PK_DepartmentType PRIMARY KEY (DepartmentTypeID)
);
CREATE TABLE dbo.District (
  DistrictID nvarchar(100) NOT NULL,
  Code nvarchar(100) NULL,
  District nvarchar(100) NULL,
  CONSTRAINT PK_District PRIMARY KEY (DistrictID)
);
CREATE TABLE dbo.Employee (
  EmployeeID nvarchar(100) NOT NULL,
  Code nvarchar(100) NULL,
  Name nvarchar(100) NULL,
  DepartmentID nvarchar(100) NULL,
  Department nvarchar(100) NULL,
  EmployeeTypeID nvarchar(100) NULL,
  ZW nvarchar(100) NULL,
  MobilPhone nvarchar(100) NULL,
  IsGuide bit NULL,
  IsOfficer bit NULL,
  IsDistribute bit NULL,
  DistrictManagerFlag bit NULL,
  StopFlag bit NULL DEFAULT 0,
  UseFlag bit NULL,
  UserID nvarchar(100) NULL,
  VIPID nvarchar(100) NULL,
  OpenID nvarchar(100) NULL,
  PhotoUrl nvarchar(100) NULL,
  ModifyDate datetime NULL,
  CONSTRAINT PK_Employee PRIMARY KEY (EmployeeID)
);
CREATE TABLE dbo.EmployeeType (
  EmployeeTypeID nvarchar(100) NOT NULL,
  EmployeeType nvarchar(100) NULL,
  CONSTRAINT PK_EmployeeType PRIMARY KEY (EmployeeTypeID)
);
CREATE TABLE dbo.DeductSalesPoint (
  DeductSalesPointID int IDENTITY(1,1) NOT NULL,
  VIPID nvarchar(100) NULL,
  DeductSalesPoint decimal(18,4) NULL,
  DeductReason nvarchar(100) NULL,
  DeductDate datetime NULL,
  Editor nvarchar(100) NULL,
  POSSalesID nvarchar(100) NULL,
  POSSalesNo nvarchar(100) NULL,
  DepartmentID nvarchar(100) NULL,
  Style tinyint NULL,
  CONSTRAINT PK_DeductSalesPoint PRIMARY KEY (DeductSalesPointID)
);
CREATE TABLE dbo.POSSales (
  POSSalesID nvarchar(100) NOT NULL,
  No nvarchar(100) NULL,
  Type nvarchar(100) NULL,
  Date datetime NULL,
  SPType nvarchar(100) NULL,
  CustomerCode nvarchar(100) NULL,
  DepartmentID nvarchar(100) NULL,
  EmployeeID nvarchar(100) NULL,
  QuantitySum int NULL,
  DiscountSum decimal(18,4) NULL,
  AmountSum decimal(18,4) NULL,
  AlterMoney decimal(18,4) NULL,
  DiscountMoney decimal(18,4) NULL,
  AddMoney decimal(18,4) NULL,
  CardMoney decimal(18,4) NULL,
  CashMoney decimal(18,4) NULL,
  CashPaper decimal(18,4) NULL,
  ReturnMoney decimal(18,4) NULL,
  MadeBy nvarchar(100) NULL,
  MadeByDate datetime NULL,
  AuditFlag bit NULL,
  Audit nvarchar(100) NULL,
  AuditDate datetime NULL,
  Year nvarchar(100) NULL,
  Month nvarchar(100) NULL,
  DaySumFlag bit NULL,
  SendFlag bit NULL,
  Memo nvarchar(100) NULL,
  ReceivalFlag int NULL,
  ReceivalID nvarchar(100) NULL,
  VIPCode nvarchar(100) NULL,
  TallyFlag bit NULL,
  OnDutyNo nvarchar(100) NULL,
  OrderFlag int NULL,
  OrderNo nvarchar(100) NULL,
  OrderAmount decimal(18,4) NULL,
  CashAmount1 decimal(18,4) NULL,
  CashRate1 decimal(18,4) NULL,
  CashAmount2 decimal(18,4) NULL,
  CashRate2 decimal(18,4) NULL,
  CardType nvarchar(100) NULL,
  Employee2ID nvarchar(100) NULL,
  Employee3ID nvarchar(100) NULL,
  WebNo nvarchar(100) NULL,
  SalesPoint decimal(18,4) NULL,
  CounterNo nvarchar(100) NULL,
  CashPaperNo nvarchar(100) NULL,
  PresentAmount decimal(18,4) NULL,
  DepositAmount decimal(18,4) NULL,
  VIPID nvarchar(100) NULL,
  PointRate decimal(18,4) NULL,
  ThisSalesPoint int NULL,
  ExchangedPoint int NULL,
  DelFlag smallint NULL,
  CommandFlag nvarchar(100) NULL,
  ReturnCash decimal(18,4) NULL,
  VIPDeposit decimal(18,4) NULL,
  Charge nvarchar(100) NULL,
  FactAmountSum decimal(18,4) NULL,
  EShopOrderID bigint NULL,
  print_shipping int NULL,
  print_send int NULL,
  AnnualFeeCount int NULL,
  TaxCost decimal(18,4) NULL,
  LogisticsCost decimal(18,4) NULL,
  BusinessDeptID nvarchar(100) NULL,
  UpdateFlag bit NULL,
  CONSTRAINT PK_POSSales PRIMARY KEY (POSSalesID)
);
CREATE TABLE dbo.POSSalesDetail (
  POSSalesDetailID int IDENTITY(1,1) NOT NULL,
  POSSalesID nvarchar(100) NULL,
  SN int NULL,
  GoodsBarCode nvarchar(100) NULL,
  GoodsID nvarchar(100) NULL,
  ColorID nvarchar(100) NULL,
  SizeID nvarchar(100) NULL,
  Quantity int NULL,
  UnitPrice decimal(18,4) NULL,
  DiscountRate decimal(18,4) NULL,
  Discount decimal(18,4) NULL,
  Amount decimal(18,4) NULL,
  SpecialPriceFlag bit NULL,
  HireRate decimal(18,4) NULL,
  SupplierAmount decimal(18,4) NULL,
  DeptDiscountRate decimal(18,4) NULL,
  DeptAmount decimal(18,4) NULL,
  EmployeeID nvarchar(100) NULL,
  POSSalesNo nvarchar(100) NULL,
  BackAudit nvarchar(100) NULL,
  SPID nvarchar(100) NULL,
  Memo nvarchar(100) NULL,
  RecordFlag int NULL,
  SPID2 nvarchar(100) NULL,
  SPID3 nvarchar(100) NULL,
  SPID4 nvarchar(100) NULL,
  SPID5 nvarchar(100) NULL,
  SPID6 nvarchar(100) NULL,
  RetailSales decimal(18,4) NULL,
  RetailAmount decimal(18,4) NULL,
  DelFlag smallint NULL,
  FixMoney decimal(18,4) NULL,
  SPID7 nvarchar(100) NULL,
  PointRate decimal(18,4) NULL,
  FactAmount decimal(18,4) NULL,
  FixedFlag int NULL,
  DepartmentID nvarchar(100) NULL,
  Type nvarchar(100) NULL,
  VIPID nvarchar(100) NULL,
  NonTaxUnitPrice decimal(18,4) NULL,
  GoodsKind nvarchar(100) NULL,
  CONSTRAINT PK_POSSalesDetail PRIMARY KEY (POSSalesDetailID)
);
CREATE TABLE dbo.TP_Areas (
  id bigint IDENTITY(1,1) NOT NULL,
  parent_id bigint NULL,
  name nvarchar(100) NULL,
  type int NULL,
  CONSTRAINT PK_TP_Areas PRIMARY KEY (id)
);
CREATE TABLE dbo.TP_LogisticsCompany (
  id int IDENTITY(1,1) NOT NULL,
  code nvarchar(100) NULL,
  ExpressCompany nvarchar(100) NULL,
  reg_mail_no nvarchar(100) NULL,
  PrinterName nvarchar(100) NULL,
  EnableFlag bit NULL,
  IndexNo int NULL,
  tp_departmentid nvarchar(100) NULL,
  DefaultFlag bit NULL,
  template varbinary(max) NULL,
  CONSTRAINT PK_TP_LogisticsCompany PRIMARY KEY (id)
);
CREATE TABLE dbo.A_TableID (
  TableID int NOT NULL,
  DepartmentID nvarchar(100) NOT NULL,
  LeftLetter nvarchar(100) NULL,
  LastDate datetime NULL,
  MidLetterType tinyint NULL,
  SeqLenth tinyint NULL,
  LastBillNo nvarchar(100) NULL,
  CONSTRAINT PK_A_TableID PRIMARY KEY (TableID, DepartmentID)
);
CREATE TABLE dbo.Sys_Log (
  LogID int IDENTITY(1,1) NOT NULL,
  UserNo nvarchar(100) NULL,
  UserName nvarchar(100) NULL,
  Computer nvarchar(100) NULL,
  ModelName nvarchar(100) NULL,
  Operate nvarchar(100) NULL,
  Memo nvarchar(max) NULL,
  Time datetime NULL,
  CONSTRAINT PK_Sys_Log PRIMARY KEY (LogID)
);
-- Tables: members, member labels, deposits, recharge, visitors

CREATE TABLE dbo.VIP (
  VIPID nvarchar(100) NOT NULL,
  Code nvarchar(100),
  VIP nvarchar(100),
  VIPNO nvarchar(100),
  MobilePhone nvarchar(100),
  MobilePhone2 nvarchar(100),
  Tel nvarchar(100),
  Sex nvarchar(100),
  DepartmentID nvarchar(100),
  VIPTypeID nvarchar(100),
  BeginDate datetime,
  EndDate datetime,
  BirthDay datetime,
  ModifyDate datetime,
  UseFlag bit,
  StopFlag bit DEFAULT 0,
  SalesPoint decimal(18,2),
  UsablePoint decimal(18,2),
  UsableDepositAmount decimal(18,2),
  InitSalesPoint decimal(18,2),
  ExchangedPoint decimal(18,2),
  FreezeAmount decimal(18,2),
  FreezePoint decimal(18,2),
  BuyPrice decimal(18,2),
  OftenEvection nvarchar(100),
  Country nvarchar(100),
  Province nvarchar(100),
  City nvarchar(100),
  County nvarchar(100),
  Address nvarchar(500),
  EnrollmentDate datetime,
  NickName nvarchar(100),
  LineNickName nvarchar(100),
  RecommenderCode nvarchar(100),
  wxId nvarchar(100),
  WeixinCode nvarchar(100),
  VipPassword nvarchar(100),
  Password nvarchar(100),
  IsDistribute bit DEFAULT 0,
  IsGuide bit,
  PhotoUrl nvarchar(500),
  DefaultLoginFlag bit,
  RegistType tinyint,
  BelongGuide nvarchar(100),
  AllowedArrearFlag bit,
  AllowDepositRate decimal(18,2),
  Attention bit,
  InteractionTime datetime,
  LastChatDate datetime,
  BuyTimes int,
  PurchasedAmount decimal(18,2),
  LastPurchasedDate datetime,
  Email nvarchar(100),
  IDNo nvarchar(100),
  VipBank nvarchar(100),
  VipBankNo nvarchar(100),
  HoldName nvarchar(100),
  FinishInfoFlag tinyint,
  ClothingSize nvarchar(100),
  ShoesSize nvarchar(100),
  Customer_ID int,
  Memo nvarchar(max),
  PRIMARY KEY (VIPID)
);

CREATE TABLE dbo.VIPConsignee (
  VIPConsigneeID int IDENTITY(1,1) NOT NULL,
  VIPID nvarchar(100),
  Name nvarchar(100),
  Mobile nvarchar(100),
  Phone nvarchar(100),
  Provinces nvarchar(100),
  City nvarchar(100),
  County nvarchar(100),
  Addr nvarchar(500),
  ZipCode nvarchar(100),
  AllotFlag bit,
  IDCardNo nvarchar(100),
  IDCardFace nvarchar(500),
  IDCardBack nvarchar(500),
  PRIMARY KEY (VIPConsigneeID)
);

CREATE TABLE dbo.VIPDepositLog (
  VIPDepositLogID int IDENTITY(1,1) NOT NULL,
  VIPID nvarchar(100),
  Date datetime,
  DepositAmount decimal(18,2),
  Memo nvarchar(500),
  Editor nvarchar(100),
  DepartmentID nvarchar(100),
  PosSalesNo nvarchar(100),
  PRIMARY KEY (VIPDepositLogID)
);

CREATE TABLE dbo.VIPFavorites (
  VIPFavoritesID int IDENTITY(1,1) NOT NULL,
  VIPID nvarchar(100),
  GoodsID nvarchar(100),
  Date datetime,
  PRIMARY KEY (VIPFavoritesID)
);

CREATE TABLE dbo.VIPType (
  VIPTypeID nvarchar(100) NOT NULL,
  VIPType nvarchar(100),
  Grade tinyint,
  ShowIndex int,
  DiscountRate decimal(18,2),
  ConvDepositFromXPoint decimal(18,2),
  ExchangeRate int DEFAULT 0,
  BirthdayTimes decimal(18,2),
  BirthMonthTimes decimal(18,2),
  BirthWeekTimes decimal(18,2),
  NormalTimes decimal(18,2),
  DateLimit int,
  MinusPoint int,
  WebFlag bit,
  RiseFlag tinyint DEFAULT 2,
  BuyNum int,
  BuyMoney decimal(18,2),
  PointNum int,
  OneTimesBuy decimal(18,2),
  ValidityMonth int DEFAULT 0,
  PRIMARY KEY (VIPTypeID)
);

CREATE TABLE dbo.W_VipAnswer (
  VIPID nvarchar(100) NOT NULL,
  QtID int NOT NULL,
  QtDtlID tinyint NOT NULL,
  OptionID tinyint NOT NULL,
  LabelID int,
  Created datetime,
  PRIMARY KEY (VIPID, QtID, QtDtlID, OptionID)
);

CREATE TABLE dbo.W_VipCash (
  GetCashID bigint IDENTITY(1,1) NOT NULL,
  GetCashNo nvarchar(100),
  VIPID nvarchar(100),
  VipName nvarchar(100),
  HoldName nvarchar(100),
  VipBank nvarchar(100),
  VipBankNo nvarchar(100),
  CashNum decimal(18,2),
  CashWay tinyint,
  Status tinyint,
  DepartmentID nvarchar(100),
  Created datetime,
  Confirmed datetime,
  Confirmer nvarchar(100),
  PRIMARY KEY (GetCashID)
);

CREATE TABLE dbo.W_VipCenter (
  MenuID int NOT NULL,
  MenuName nvarchar(100),
  MenuIdx smallint,
  StopFlag bit,
  PRIMARY KEY (MenuID)
);

CREATE TABLE dbo.W_VipForFacepass (
  ID nvarchar(100) NOT NULL,
  VIPID nvarchar(100),
  PhotoUrl nvarchar(500),
  PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_VipGift (
  VipGiftID int IDENTITY(1,1) NOT NULL,
  VIPID nvarchar(100),
  LuckyType tinyint,
  LuckyNum decimal(18,2),
  LuckyTime datetime,
  PromotionsID int,
  TicketID bigint,
  GoodsID nvarchar(100),
  ColorID nvarchar(100),
  SizeID nvarchar(100),
  Received tinyint DEFAULT 0,
  ReceiveDate datetime,
  PRIMARY KEY (VipGiftID)
);

CREATE TABLE dbo.W_VipLabel (
  VIPID nvarchar(100) NOT NULL,
  LabelID int NOT NULL,
  PRIMARY KEY (VIPID, LabelID)
);

CREATE TABLE dbo.W_VipPhoto (
  VIPID nvarchar(100) NOT NULL,
  PhotoMemo nvarchar(500),
  PhotoMemo1 nvarchar(500),
  PRIMARY KEY (VIPID)
);

CREATE TABLE dbo.W_VipPhotoDtl (
  PhotoID bigint IDENTITY(1,1) NOT NULL,
  VIPID nvarchar(100),
  PhotoIndex smallint,
  PhotoUrl nvarchar(500),
  EmployeeID nvarchar(100),
  Created datetime,
  PRIMARY KEY (PhotoID)
);

CREATE TABLE dbo.W_VipProp (
  VIPID nvarchar(100) NOT NULL,
  Height nvarchar(100),
  Weight nvarchar(100),
  Bust nvarchar(100),
  BottomBust nvarchar(100),
  Waistline nvarchar(100),
  Hips nvarchar(100),
  Shoulder nvarchar(100),
  UpArmSize nvarchar(100),
  FootLen nvarchar(100),
  FootWidth nvarchar(100),
  FootCycle nvarchar(100),
  PRIMARY KEY (VIPID)
);

CREATE TABLE dbo.W_VipResend (
  VIPID nvarchar(100) NOT NULL,
  MapID smallint NOT NULL,
  ResendNum int,
  PRIMARY KEY (VIPID, MapID)
);

CREATE TABLE dbo.W_VipSearchPlan (
  PlanID int IDENTITY(1,1) NOT NULL,
  UserID int,
  PlanName nvarchar(100),
  PlanContext nvarchar(max),
  PRIMARY KEY (PlanID)
);

CREATE TABLE dbo.W_VipSummary (
  ID int IDENTITY(1,1) NOT NULL,
  DateKey int,
  VipCount int,
  NewVipCount int,
  AttentionCount int,
  PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_VipTicket (
  TicketNo bigint NOT NULL,
  TicketID bigint,
  VIPID nvarchar(100),
  Status tinyint,
  BeginTime datetime,
  EndTime datetime,
  GetTime datetime,
  UseTime datetime,
  DepartmentID nvarchar(100),
  EmployeeID nvarchar(100),
  GuideID nvarchar(100),
  EShopOrderID int,
  GiftCardNo nvarchar(100),
  PresentFlag tinyint,
  PresentDate datetime,
  PresentVipID nvarchar(100),
  ERPTicketNo nvarchar(100),
  InterfaceMemo tinyint,
  PRIMARY KEY (TicketNo)
);

CREATE TABLE dbo.W_VipTypeHistory (
  ID nvarchar(100) NOT NULL DEFAULT RANDOM_UUID(),
  VipID nvarchar(100),
  OldVIPTypeID nvarchar(100),
  NewVIPTypeID nvarchar(100),
  ChangeDate datetime,
  UserName nvarchar(100),
  PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_Visitors (
  VisitorID bigint NOT NULL,
  wxId nvarchar(100),
  VisitorDate datetime,
  RecommenderID nvarchar(100),
  DistributeID nvarchar(100),
  CardID nvarchar(100),
  CardCode nvarchar(100),
  ActivateFlag bit,
  Points int,
  PRIMARY KEY (VisitorID)
);

CREATE TABLE dbo.W_WXCard (
  WXCardID int NOT NULL,
  DepartmentID nvarchar(100),
  EmployeeID nvarchar(100),
  PRIMARY KEY (WXCardID)
);

CREATE TABLE dbo.W_WXVipCard (
  WXCardID int NOT NULL,
  wxId nvarchar(100) NOT NULL,
  WeixinCode nvarchar(100),
  PRIMARY KEY (WXCardID, wxId)
);

CREATE TABLE dbo.W_Label (
  LabelID int IDENTITY(1,1) NOT NULL,
  LabelName nvarchar(100),
  LabelType tinyint,
  Color nvarchar(100),
  ShowIndex smallint,
  MinLastBuy smallint,
  MaxLastBuy smallint,
  MinBuyNum smallint,
  MaxBuyNum smallint,
  MinBuyMoney decimal(18,2),
  MaxBuyMoney decimal(18,2),
  QtID int,
  PRIMARY KEY (LabelID)
);

CREATE TABLE dbo.W_GroupLabel (
  GroupLabelID int IDENTITY(1,1) NOT NULL,
  GroupLabelName nvarchar(100),
  EmployeeID nvarchar(100),
  Created datetime,
  Modified datetime,
  PRIMARY KEY (GroupLabelID)
);

CREATE TABLE dbo.W_GroupLabelDtl (
  GroupLabelID int NOT NULL,
  LabelID int NOT NULL,
  PRIMARY KEY (GroupLabelID, LabelID)
);

CREATE TABLE dbo.W_Signin (
  VIPID nvarchar(100) NOT NULL,
  LastSign datetime,
  ContinuousTimes int,
  TotalTime int,
  PRIMARY KEY (VIPID)
);

CREATE TABLE dbo.W_Recharge (
  RechargeNo nvarchar(100) NOT NULL,
  VIPID nvarchar(100),
  RechargeNum decimal(18,2),
  HandselNum decimal(18,2),
  Created datetime,
  PayNo nvarchar(100),
  PRIMARY KEY (RechargeNo)
);

CREATE TABLE dbo.W_RechargeSet (
  RechargeSetID int IDENTITY(1,1) NOT NULL,
  VIPTypeID nvarchar(100),
  RechargeNum decimal(18,2),
  HandselNum decimal(18,2),
  Created datetime,
  Creater nvarchar(100),
  Modified datetime,
  Modifier nvarchar(100),
  PRIMARY KEY (RechargeSetID)
);

CREATE TABLE dbo.W_RegLog (
  MobilePhone nvarchar(100) NOT NULL,
  CheckTime datetime,
  CheckNo nvarchar(100),
  PRIMARY KEY (MobilePhone)
);

CREATE TABLE dbo.Q_Visitor (
  VisitorID nvarchar(100) NOT NULL,
  OpendID nvarchar(100),
  VName nvarchar(100),
  VMobile nvarchar(100),
  Company nvarchar(100),
  PhotoUrl nvarchar(500),
  CreateTime datetime,
  PRIMARY KEY (VisitorID)
);

CREATE TABLE dbo.Q_VisitorRecord (
  ID nvarchar(100) NOT NULL,
  VisitorID nvarchar(100),
  EmployeeID nvarchar(100),
  Number int,
  Reason tinyint,
  Statc tinyint,
  ComeTime datetime,
  LeaveTime datetime,
  PRIMARY KEY (ID)
);
-- Tables: mall goods, carts, orders, shipping, returns, payments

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
    Refund decimal(18,2) DEFAULT 0,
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
    UseAmount bit DEFAULT 0,
    UsePoint bit DEFAULT 0,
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
    ReturnQty int DEFAULT 0,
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
    SendPoint int DEFAULT 0,
    SendTimes decimal(18,2),
    Refund decimal(18,2) DEFAULT 0,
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
    Postage decimal(18,2) DEFAULT 0,
    ImgPath nvarchar(500),
    LabelImgUrl nvarchar(500),
    AtList tinyint,
    ListTime datetime,
    SelfFlag tinyint DEFAULT 1,
    TakeSelf tinyint DEFAULT 0,
    ViewColor tinyint DEFAULT 0,
    ViewSize tinyint DEFAULT 0,
    PayByPoint tinyint DEFAULT 0,
    Integral int,
    HasBuyPoint tinyint,
    NoDiscount tinyint DEFAULT 0,
    NoUsePoint tinyint DEFAULT 0,
    NoUseTicket tinyint DEFAULT 0,
    ShipmentType tinyint DEFAULT 0,
    PackageNum int,
    PromotionsID int,
    FormID int,
    IndexValue int,
    Share int DEFAULT 0,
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
    BuyKind tinyint NOT NULL DEFAULT 1,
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
    ReturnPoint int DEFAULT 0,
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
CREATE TABLE dbo.W_Guide (
  VIPID nvarchar(50) NOT NULL,
  EmployeeID nvarchar(50) NOT NULL,
  IsDefault tinyint,
  Pass tinyint,
  Created datetime,
  LastChatDate datetime,
  PRIMARY KEY (VIPID, EmployeeID)
);

CREATE TABLE dbo.W_GuideAim (
  EmployeeID nvarchar(50) NOT NULL,
  AimDate int NOT NULL,
  SellAim decimal(18,2),
  VipAim int,
  PRIMARY KEY (EmployeeID, AimDate)
);

CREATE TABLE dbo.W_GuideCenter (
  ID int NOT NULL,
  Name nvarchar(500),
  Url nvarchar(500),
  PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_GuideComment (
  CommentID bigint NOT NULL,
  EmployeeID nvarchar(50),
  VIPID nvarchar(50),
  EShopOrderID int,
  Fitting bigint,
  OrderType tinyint,
  ComLevel tinyint,
  Context nvarchar(4000),
  Created datetime,
  PRIMARY KEY (CommentID)
);

CREATE TABLE dbo.W_GuideDayRpt (
  GuideID nvarchar(50) NOT NULL,
  RptDate int NOT NULL,
  GuideName nvarchar(500),
  DepartmentID nvarchar(50),
  Department nvarchar(500),
  TotalVip int,
  TotalOrder int,
  TotalNum int,
  TotalSale decimal(18,2),
  TotalSales decimal(18,2),
  GuideAmt decimal(18,2),
  PRIMARY KEY (GuideID, RptDate)
);

CREATE TABLE dbo.W_GuideMonthAim (
  EmployeeID nvarchar(50) NOT NULL,
  AimYear int NOT NULL,
  AimMonth int NOT NULL,
  SellAim decimal(18,2),
  VipAim int,
  PRIMARY KEY (EmployeeID, AimYear, AimMonth)
);

CREATE TABLE dbo.W_GuideMonthRpt (
  GuideID nvarchar(50) NOT NULL,
  RptMonth int NOT NULL,
  GuideName nvarchar(500),
  DepartmentID nvarchar(50),
  Department nvarchar(500),
  TotalVip int,
  TotalOrder int,
  TotalNum int,
  TotalSale decimal(18,2),
  TotalSales decimal(18,2),
  GuideAmt decimal(18,2),
  PRIMARY KEY (GuideID, RptMonth)
);

CREATE TABLE dbo.W_GuideSumRpt (
  EmployeeID nvarchar(50) NOT NULL,
  PRIMARY KEY (EmployeeID)
);

CREATE TABLE dbo.W_GuideWeekRpt (
  GuideID nvarchar(50) NOT NULL,
  RptWeek int NOT NULL,
  GuideName nvarchar(500),
  DepartmentID nvarchar(50),
  Department nvarchar(500),
  TotalVip int,
  TotalOrder int,
  TotalNum int,
  TotalSale decimal(18,2),
  TotalSales decimal(18,2),
  GuideAmt decimal(18,2),
  PRIMARY KEY (GuideID, RptWeek)
);

CREATE TABLE dbo.W_DepartmentAim (
  DepartmentID nvarchar(50) NOT NULL,
  AimDate int NOT NULL,
  SellAim decimal(18,2),
  VipAim int,
  ComeInNum int,
  TryNoNum int,
  PRIMARY KEY (DepartmentID, AimDate)
);

CREATE TABLE dbo.W_DeptCamera (
  DepartmentID nvarchar(50) NOT NULL,
  CameraCode nvarchar(50) NOT NULL,
  PRIMARY KEY (DepartmentID, CameraCode)
);

CREATE TABLE dbo.W_DeptForFacepass (
  DepartmentID nvarchar(50) NOT NULL,
  AreaCode nvarchar(50),
  PRIMARY KEY (DepartmentID)
);

CREATE TABLE dbo.W_DeptGuideMenu (
  DepartmentID nvarchar(50) NOT NULL,
  MenuID int NOT NULL,
  PRIMARY KEY (DepartmentID, MenuID)
);

CREATE TABLE dbo.W_DeptMonthAim (
  DepartmentID nvarchar(50) NOT NULL,
  AimYear int NOT NULL,
  AimMonth int NOT NULL,
  SellAim decimal(18,2),
  VipAim int,
  PRIMARY KEY (DepartmentID, AimYear, AimMonth)
);

CREATE TABLE dbo.W_DistrictManager (
  DepartmentID nvarchar(50) NOT NULL,
  EmployeeID nvarchar(50) NOT NULL,
  PRIMARY KEY (DepartmentID, EmployeeID)
);

CREATE TABLE dbo.WD_RptDeptDay (
  DepartmentID nvarchar(50) NOT NULL,
  DataDay int NOT NULL,
  RealMoney decimal(18,2),
  PRIMARY KEY (DepartmentID, DataDay)
);

CREATE TABLE dbo.WD_RptDeptMonth (
  DepartmentID nvarchar(50) NOT NULL,
  DataMonth int NOT NULL,
  DataYear int,
  Department nvarchar(500),
  SellNum int,
  SellBillNum int,
  SellMoney decimal(18,2),
  RealMoney decimal(18,2),
  Discount decimal(18,2),
  VipPrice decimal(18,2),
  AveragePrice decimal(18,2),
  UnionRate decimal(18,2),
  VipSell int,
  VipMoney int,
  PRIMARY KEY (DepartmentID, DataMonth)
);

CREATE TABLE dbo.WD_RptDeptVipMonth (
  DepartmentID nvarchar(50) NOT NULL,
  VIPTypeID nvarchar(50) NOT NULL,
  DataMonth int NOT NULL,
  DataYear int,
  Department nvarchar(500),
  SellNum int,
  SellBillNum int,
  SellMoney decimal(18,2),
  RealMoney decimal(18,2),
  Discount decimal(18,2),
  VipPrice decimal(18,2),
  AveragePrice decimal(18,2),
  UnionRate decimal(18,2),
  VipSell int,
  VipMoney int,
  TotalVipNum int,
  AddVipNum int,
  PRIMARY KEY (DepartmentID, VIPTypeID, DataMonth)
);

CREATE TABLE dbo.W_ReportActive (
  ReportDate datetime NOT NULL,
  GoodsID nvarchar(50) NOT NULL,
  DZNum int,
  FXNum int,
  YYNum int,
  SCNum int,
  ZXNum int,
  GWCNum int,
  GMNum int,
  PVUum int,
  UVUum int,
  PRIMARY KEY (ReportDate, GoodsID)
);

CREATE TABLE dbo.W_ReportOrder (
  ReportDate datetime NOT NULL,
  AccessNum int,
  PurchaserNum int,
  OrderNum int,
  OrderMoney decimal(18,2),
  PayerNum int,
  PayNum int,
  PayMoney decimal(18,2),
  SaleNum int,
  AverageBuy decimal(18,2),
  OrderOfPurchaser decimal(18,2),
  PayOfOrder decimal(18,2),
  PayOfAccess decimal(18,2),
  NewVipNum int,
  PRIMARY KEY (ReportDate)
);

CREATE TABLE dbo.W_ReportSource (
  PosSalesID nvarchar(50) NOT NULL,
  GoodsID nvarchar(50) NOT NULL,
  Code nvarchar(500),
  GoodName nvarchar(500),
  Created datetime,
  OrderNo nvarchar(50),
  SaleQty int,
  ReturnQty int,
  TotalSale decimal(18,2),
  TotalReturn decimal(18,2),
  AllotSales decimal(18,2),
  VIPID nvarchar(50),
  VIPName nvarchar(500),
  OwnerDeptID nvarchar(50),
  OwnerDeptName nvarchar(500),
  Employee nvarchar(50),
  EmplName nvarchar(500),
  EmployeeRate decimal(18,2),
  EmployeeAmt decimal(18,2),
  PRIMARY KEY (PosSalesID, GoodsID)
);

CREATE TABLE dbo.W_Task (
  TaskID int NOT NULL,
  TaskName nvarchar(500),
  Rank tinyint,
  TaskDate datetime,
  EndTime nvarchar(50),
  Context nvarchar(4000),
  Status tinyint,
  ChargeFlag tinyint,
  DeptFlag tinyint,
  SetTimeFlag tinyint,
  Created datetime,
  Creater nvarchar(50),
  Modified datetime,
  Modifier nvarchar(50),
  PRIMARY KEY (TaskID)
);

CREATE TABLE dbo.W_TaskDept (
  TaskID int NOT NULL,
  DepartmentID nvarchar(50) NOT NULL,
  PRIMARY KEY (TaskID, DepartmentID)
);

CREATE TABLE dbo.W_TaskEmp (
  TaskEmpID int IDENTITY(1,1) NOT NULL,
  TaskID int,
  EmployeeID nvarchar(50),
  Result nvarchar(4000),
  Status tinyint,
  Created datetime,
  Creater nvarchar(50),
  Modified datetime,
  Modifier nvarchar(50),
  PRIMARY KEY (TaskEmpID)
);

CREATE TABLE dbo.W_TaskEmpImg (
  TaskEmpImgID int IDENTITY(1,1) NOT NULL,
  TaskEmpID int,
  ImageUrl nvarchar(500),
  PRIMARY KEY (TaskEmpImgID)
);

CREATE TABLE dbo.W_Percentage (
  PercentageID int IDENTITY(1,1) NOT NULL,
  Percentage decimal(18,2),
  Created datetime,
  Creater nvarchar(50),
  Modified datetime,
  Modifier nvarchar(50),
  PRIMARY KEY (PercentageID)
);

CREATE TABLE dbo.W_ProfitSendDtl (
  EShopOrderID int NOT NULL,
  PosSalesID nvarchar(50) NOT NULL,
  GoodsID nvarchar(50) NOT NULL,
  TotalSale decimal(18,2),
  ProfitRate decimal(18,2),
  Profit decimal(18,2),
  DepartmentID nvarchar(50),
  SaleQty int,
  ReturnQty int,
  PRIMARY KEY (EShopOrderID, PosSalesID, GoodsID)
);

CREATE TABLE dbo.W_Profitshar (
  EShopOrderID int NOT NULL,
  GoodsID nvarchar(50) NOT NULL,
  VIPID nvarchar(50),
  WXID nvarchar(50),
  SaleQty int,
  TotalSale decimal(18,2),
  AllotSales decimal(18,2),
  ReturnQty int,
  TotalReturn decimal(18,2),
  OwnerDeptID nvarchar(50),
  OwnerRate decimal(18,2),
  OwnerAmt decimal(18,2),
  ReturnRate decimal(18,2),
  ReturnAmt decimal(18,2),
  RecommenderVIP nvarchar(50),
  Rec_ReturnRate decimal(18,2),
  Rec_ReturnAmt decimal(18,2),
  BusinessDept nvarchar(50),
  BusinessDeptRate decimal(18,2),
  BusinessDeptAmt decimal(18,2),
  Employee nvarchar(50),
  EmployeeRate decimal(18,2),
  EmployeeAmt decimal(18,2),
  Distributer nvarchar(50),
  DistributerRate decimal(18,2),
  DistributerAmt decimal(18,2),
  ParentDistributer nvarchar(50),
  ParentDistributerRate decimal(18,2),
  ParentDistributerAmt decimal(18,2),
  GuideID nvarchar(50),
  GuideRate decimal(18,2),
  GuideAmt decimal(18,2),
  DistribShopID nvarchar(50),
  DistribShopRate decimal(18,2),
  DistribShopAmt decimal(18,2),
  Status tinyint,
  Created datetime,
  PRIMARY KEY (EShopOrderID, GoodsID)
);

CREATE TABLE dbo.W_Distributer (
  VIP nvarchar(50) NOT NULL,
  WXID nvarchar(50),
  RecommenderVIP nvarchar(50),
  TotalSale decimal(18,2) DEFAULT 0,
  TatalRebate decimal(18,2) DEFAULT 0,
  CurrRebate decimal(18,2) DEFAULT 0,
  OutRebate decimal(18,2) DEFAULT 0,
  DepartmentID nvarchar(50),
  ShopName nvarchar(500),
  VIPBank nvarchar(500),
  VIPBankNo nvarchar(50),
  HoldName nvarchar(500),
  Created datetime,
  Confirmed datetime,
  Status tinyint,
  PRIMARY KEY (VIP)
);

CREATE TABLE dbo.W_GetCash (
  GetCashID bigint NOT NULL,
  GetCashNo nvarchar(50),
  VIPID nvarchar(50),
  VIPName nvarchar(500),
  CashNum decimal(18,2),
  CashWay tinyint,
  CashNo nvarchar(50),
  CorpBank nvarchar(500),
  CorpBankNo nvarchar(50),
  VIPBank nvarchar(500),
  VIPBankNo nvarchar(50),
  HoldName nvarchar(500),
  Created datetime,
  Confirmer nvarchar(50),
  Confirmed datetime,
  Status tinyint,
  PRIMARY KEY (GetCashID)
);

CREATE TABLE dbo.W_Inviter (
  ID int IDENTITY(1,1) NOT NULL,
  BeginDate datetime,
  EndDate datetime,
  UseFlag tinyint,
  ShareUrl nvarchar(500),
  InviterDeopostFlag tinyint,
  InviterDeopost decimal(18,2),
  InviterPointFlag tinyint,
  InviterPoint int,
  InviterTicketFlag tinyint,
  AdherentDeopostFlag tinyint,
  AdherentDeopost decimal(18,2),
  AdherentPointFlag tinyint,
  AdherentPoint int,
  AdherentTicketFlag tinyint,
  Created datetime,
  Creater nvarchar(50),
  Modified datetime,
  Modifier nvarchar(50),
  PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_InviterTicket (
  InviterID int NOT NULL,
  TicketID int,
  Num int,
  GainFlag tinyint,
  ShowIndex int
);
-- Tables: promotions, coupons, gift cards, lucky draws, questionnaires, maps, repairs, fitting, foot scans
CREATE TABLE dbo.W_Promotions (
  PromotionsID int NOT NULL,
  Promotions nvarchar(100) NULL,
  PromotType tinyint NULL,
  BeginTime datetime NULL,
  EndTime datetime NULL,
  StopFlag tinyint NULL,
  Deduction decimal(18,4) NULL,
  FinishUrl nvarchar(max) NULL,
  LeadNum int NULL,
  Lucky tinyint NULL,
  NeedGoods tinyint NULL,
  PaymentType tinyint NULL,
  PhotoUrl nvarchar(max) NULL,
  ShareImage nvarchar(max) NULL,
  ShareSummary nvarchar(max) NULL,
  ShareTitle nvarchar(100) NULL,
  UseShop tinyint NULL,
  LimntMoney decimal(18,4) NULL,
  LimntQty decimal(18,4) NULL,
  ModelUrl nvarchar(max) NULL,
  Muchable tinyint NULL,
  Created datetime NULL,
  Creater nvarchar(100) NULL,
  Modified datetime NULL,
  Modifier nvarchar(100) NULL,
  CONSTRAINT PK_W_Promotions PRIMARY KEY (PromotionsID)
);
CREATE TABLE dbo.W_PromotionsDtl (
  PromotionsID int NOT NULL,
  GoodsID nvarchar(100) NOT NULL,
  PromotPrice decimal(18,4) NULL,
  ShowIndex int NULL,
  NumOfPerson smallint NULL,
  SupplierNo nvarchar(100) NULL,
  SupplierName nvarchar(100) NULL,
  CONSTRAINT PK_W_PromotionsDtl PRIMARY KEY (PromotionsID, GoodsID)
);
CREATE TABLE dbo.W_PromotionsStore (
  PromotionsID int NOT NULL,
  GoodsID nvarchar(100) NOT NULL,
  ColorID nvarchar(100) NOT NULL,
  SizeID nvarchar(100) NOT NULL,
  PromotPrice decimal(18,4) NULL,
  PromotQty int NULL,
  CONSTRAINT PK_W_PromotionsStore PRIMARY KEY (PromotionsID, GoodsID, ColorID, SizeID)
);
CREATE TABLE dbo.W_PromotionsTick (
  PromotionsID int NOT NULL,
  TicketID bigint NOT NULL,
  WinRate tinyint NULL,
  CONSTRAINT PK_W_PromotionsTick PRIMARY KEY (PromotionsID, TicketID)
);
CREATE TABLE dbo.W_Ticket (
  TicketID bigint IDENTITY(1,1) NOT NULL,
  TicketNo nvarchar(100) NULL,
  TicketName nvarchar(100) NULL,
  TicketType tinyint NULL,
  BeginTime datetime NULL,
  EndTime datetime NULL,
  Color nvarchar(100) NULL,
  Cover nvarchar(max) NULL,
  EffectiveDay int NULL,
  ExchangePoint decimal(18,4) NULL,
  GoodsType tinyint NULL,
  MinConsumption int NULL,
  OnlineFlag tinyint NULL,
  Parvalue int NULL,
  ParVIP int NULL,
  Pringting int NULL,
  SendOut int DEFAULT 0 NULL,
  Used int DEFAULT 0 NULL,
  UseScene tinyint NULL,
  UseShop tinyint NULL,
  ViewLogo tinyint NULL,
  BuyPrice decimal(18,4) NULL,
  ParUse bit NULL,
  Memo nvarchar(max) NULL,
  Created datetime NULL,
  Creater nvarchar(100) NULL,
  CONSTRAINT PK_W_Ticket PRIMARY KEY (TicketID)
);
CREATE TABLE dbo.W_TicketDept (
  TicketID bigint NOT NULL,
  DepartmentID nvarchar(100) NOT NULL,
  Created datetime NULL,
  CONSTRAINT PK_W_TicketDept PRIMARY KEY (TicketID, DepartmentID)
);
CREATE TABLE dbo.W_TicketGoods (
  TicketID bigint NOT NULL,
  GoodsID nvarchar(100) NOT NULL,
  SupplierNo nvarchar(100) NULL,
  Created datetime NULL,
  CONSTRAINT PK_W_TicketGoods PRIMARY KEY (TicketID, GoodsID)
);
CREATE TABLE dbo.W_BirthdayTicket (
  VIPTypeID nvarchar(100) NOT NULL,
  TicketID int NOT NULL,
  TicketIndex tinyint NULL,
  TicketNum tinyint NULL,
  CONSTRAINT PK_W_BirthdayTicket PRIMARY KEY (VIPTypeID, TicketID)
);
CREATE TABLE dbo.W_GiftCard (
  GiftCardID int NOT NULL,
  CardName nvarchar(100) NULL,
  Type tinyint NULL,
  CardValue decimal(18,4) NULL,
  Deposit decimal(18,4) NULL,
  BeginTime datetime NULL,
  EndTime datetime NULL,
  PringNum int NULL,
  SendNum int DEFAULT 0 NULL,
  ActiveNum int DEFAULT 0 NULL,
  LimitNum int NULL,
  Validity int NULL,
  VIPType nvarchar(100) NULL,
  GuidGain int NULL,
  FirstShareID bigint NULL,
  SecondShareID bigint NULL,
  ThirdShareID bigint NULL,
  Created datetime NULL,
  Creater nvarchar(100) NULL,
  CONSTRAINT PK_W_GiftCard PRIMARY KEY (GiftCardID)
);
CREATE TABLE dbo.W_GiftCardTicket (
  GiftCardTicketID int IDENTITY(1,1) NOT NULL,
  GiftCardID int NULL,
  TicketID bigint NULL,
  Qty int NULL,
  CONSTRAINT PK_W_GiftCardTicket PRIMARY KEY (GiftCardTicketID)
);
CREATE TABLE dbo.W_GiftCardVip (
  GiftCardNo nvarchar(100) NOT NULL,
  GiftCardID int NULL,
  VIPID nvarchar(100) NULL,
  Status tinyint DEFAULT 0 NULL,
  BuyTime datetime NULL,
  EmployeeID nvarchar(100) NULL,
  GainValue decimal(18,4) NULL,
  GuidGain int DEFAULT 0 NULL,
  Handout tinyint DEFAULT 0 NULL,
  PrepayEmployee nvarchar(100) NULL,
  PrepayVip nvarchar(100) NULL,
  PrepayTime datetime NULL,
  ActivePwd nvarchar(100) NULL,
  ActiveTime datetime NULL,
  PayNo nvarchar(100) NULL,
  PayType tinyint NULL,
  RecomVipID nvarchar(100) NULL,
  WxPayNo nvarchar(100) NULL,
  CONSTRAINT PK_W_GiftCardVip PRIMARY KEY (GiftCardNo)
);
CREATE TABLE dbo.W_Lucky (
  PromotionsID int NOT NULL,
  LuckyID tinyint NOT NULL,
  LuckyName nvarchar(100) NULL,
  LuckyType tinyint NULL,
  LuckyNum decimal(18,4) NULL,
  GoodsID nvarchar(100) NULL,
  TicketID bigint NULL,
  WinRate decimal(18,4) NULL,
  LuckTotal int NULL,
  LuckGiveout int DEFAULT 0 NULL,
  Background nvarchar(100) NULL,
  Foreground nvarchar(100) NULL,
  CONSTRAINT PK_W_Lucky PRIMARY KEY (PromotionsID, LuckyID)
);
CREATE TABLE dbo.W_LuckyEnter (
  PromotionsID int NOT NULL,
  VIPID nvarchar(100) NOT NULL,
  DrawTimes int DEFAULT 0 NULL,
  WinningTime int DEFAULT 0 NULL,
  CurrentTime int DEFAULT 0 NULL,
  FirstEnterTime datetime NULL,
  LastTime datetime NULL,
  CONSTRAINT PK_W_LuckyEnter PRIMARY KEY (PromotionsID, VIPID)
);
CREATE TABLE dbo.W_QuestionDtl (
  QtID int NOT NULL,
  QtDtlID tinyint NOT NULL,
  HasFraction tinyint NULL,
  TestType tinyint NULL,
  TestContext nvarchar(max) NULL,
  AnswerType tinyint NULL,
  ListIdx tinyint NULL,
  CONSTRAINT PK_W_QuestionDtl PRIMARY KEY (QtID, QtDtlID)
);
CREATE TABLE dbo.W_Questionnaire (
  QtID int NOT NULL,
  QtName nvarchar(100) NULL,
  BeginTime datetime NULL,
  EndTime datetime NULL,
  Status tinyint NULL,
  HasFraction tinyint NULL,
  Deposit decimal(18,4) NULL,
  Integration decimal(18,4) NULL,
  TicketID bigint NULL,
  Created datetime NULL,
  Creater nvarchar(100) NULL,
  Modified datetime NULL,
  Modifier nvarchar(100) NULL,
  CONSTRAINT PK_W_Questionnaire PRIMARY KEY (QtID)
);
CREATE TABLE dbo.W_QuestionOption (
  QtID int NOT NULL,
  QtDtlID tinyint NOT NULL,
  OptionID tinyint NOT NULL,
  OptionContext nvarchar(max) NULL,
  OptionImg nvarchar(max) NULL,
  LabelID int NULL,
  Fraction smallint NULL,
  CONSTRAINT PK_W_QuestionOption PRIMARY KEY (QtID, QtDtlID, OptionID)
);
CREATE TABLE dbo.W_Map (
  MapID smallint NOT NULL,
  Title nvarchar(100) NULL,
  Dec nvarchar(max) NULL,
  Face nvarchar(max) NULL,
  MapUrl nvarchar(max) NULL,
  ContextType smallint NULL,
  Kind tinyint NULL,
  Province nvarchar(100) NULL,
  City nvarchar(100) NULL,
  County nvarchar(100) NULL,
  DepartmentID nvarchar(100) NULL,
  ReadCount int DEFAULT 0 NULL,
  ShareCount int DEFAULT 0 NULL,
  Created datetime NULL,
  CONSTRAINT PK_W_Map PRIMARY KEY (MapID)
);
CREATE TABLE dbo.W_MapContext (
  MapID smallint NOT NULL,
  FormID int NULL,
  Context nvarchar(max) NULL,
  CONSTRAINT PK_W_MapContext PRIMARY KEY (MapID)
);
CREATE TABLE dbo.W_MapFans (
  FansID bigint IDENTITY(1,1) NOT NULL,
  MapID smallint NULL,
  VIPID nvarchar(100) NULL,
  FanType tinyint NULL,
  EnterTime datetime NULL,
  CONSTRAINT PK_W_MapFans PRIMARY KEY (FansID)
);
CREATE TABLE dbo.W_SendMap (
  SendMapID int NOT NULL,
  MapID smallint NULL,
  SendLabels nvarchar(max) NULL,
  SendNum int NULL,
  Sender nvarchar(100) NULL,
  Sended datetime NULL,
  CONSTRAINT PK_W_SendMap PRIMARY KEY (SendMapID)
);
CREATE TABLE dbo.W_SendMapDtl (
  SendMapID int NOT NULL,
  VIPID nvarchar(100) NOT NULL,
  Readed tinyint DEFAULT 0 NULL,
  CONSTRAINT PK_W_SendMapDtl PRIMARY KEY (SendMapID, VIPID)
);
CREATE TABLE dbo.W_Repair (
  RepairID bigint NOT NULL,
  RepairNo nvarchar(100) NULL,
  VIPID nvarchar(100) NULL,
  EShopOrderID int NULL,
  EShopOrderNo nvarchar(100) NULL,
  Reason nvarchar(100) NULL,
  Fee decimal(18,4) NULL,
  DepartmentID nvarchar(100) NULL,
  Province nvarchar(100) NULL,
  City nvarchar(100) NULL,
  District nvarchar(100) NULL,
  Address nvarchar(100) NULL,
  Carriermen nvarchar(100) NULL,
  MobilePhone nvarchar(100) NULL,
  PostName nvarchar(100) NULL,
  PostNo nvarchar(100) NULL,
  PostTime datetime NULL,
  PaymentType nvarchar(100) NULL,
  Payed decimal(18,4) NULL,
  DepositAmount decimal(18,4) NULL,
  ExchangedPoint decimal(18,4) NULL,
  ThisSalesPoint decimal(18,4) NULL,
  PayNo nvarchar(100) NULL,
  UseAmount bit NULL,
  UsePoint bit NULL,
  Province1 nvarchar(100) NULL,
  City1 nvarchar(100) NULL,
  District1 nvarchar(100) NULL,
  Address1 nvarchar(100) NULL,
  Carriermen1 nvarchar(100) NULL,
  MobilePhone1 nvarchar(100) NULL,
  PostName1 nvarchar(100) NULL,
  PostNo1 nvarchar(100) NULL,
  PostFee decimal(18,4) NULL,
  SendTime datetime NULL,
  SendPerson nvarchar(100) NULL,
  Created datetime NULL,
  Confirmer nvarchar(100) NULL,
  Confirmed datetime NULL,
  ConcelTime datetime NULL,
  PriceTime datetime NULL,
  PricePerson nvarchar(100) NULL,
  PayTime datetime NULL,
  ReceiveTime datetime NULL,
  Status tinyint NULL,
  CONSTRAINT PK_W_Repair PRIMARY KEY (RepairID)
);
CREATE TABLE dbo.W_RepairDtl (
  RepairID bigint NOT NULL,
  GoodsID nvarchar(100) NOT NULL,
  ColorID nvarchar(100) NOT NULL,
  SizeID nvarchar(100) NOT NULL,
  Fee decimal(18,4) NULL,
  CONSTRAINT PK_W_RepairDtl PRIMARY KEY (RepairID, GoodsID, ColorID, SizeID)
);
CREATE TABLE dbo.W_Fitting (
  Fitting bigint NOT NULL,
  FittingNo nvarchar(100) NULL,
  VIPID nvarchar(100) NULL,
  DepartmentID nvarchar(100) NULL,
  EmployeeID nvarchar(100) NULL,
  ReceiverName nvarchar(100) NULL,
  Provinces nvarchar(100) NULL,
  City nvarchar(100) NULL,
  County nvarchar(100) NULL,
  Addr nvarchar(100) NULL,
  Memo nvarchar(max) NULL,
  ReserveTime nvarchar(100) NULL,
  ReserveDate datetime NULL,
  Appointmented tinyint NULL,
  Visit tinyint NULL,
  Finished tinyint NULL,
  Created datetime NULL,
  CONSTRAINT PK_W_Fitting PRIMARY KEY (Fitting)
);
CREATE TABLE dbo.W_FittingDtl (
  Fitting bigint NOT NULL,
  GoodsID nvarchar(100) NOT NULL,
  ColorID nvarchar(100) NOT NULL,
  SizeID nvarchar(100) NOT NULL,
  CONSTRAINT PK_W_FittingDtl PRIMARY KEY (Fitting, GoodsID, ColorID, SizeID)
);
CREATE TABLE dbo.W_FootImg (
  FootImgID int IDENTITY(1,1) NOT NULL,
  FootScanID int NULL,
  RorL tinyint NULL,
  Img nvarchar(max) NULL,
  CONSTRAINT PK_W_FootImg PRIMARY KEY (FootImgID)
);
CREATE TABLE dbo.W_FootScan (
  FootScanID int NOT NULL,
  VIPID nvarchar(100) NULL,
  Mobile nvarchar(100) NULL,
  OpenID nvarchar(100) NULL,
  DeviceID nvarchar(100) NULL,
  CONSTRAINT PK_W_FootScan PRIMARY KEY (FootScanID)
);
CREATE TABLE dbo.W_FootScanDtl (
  FootScanID int NOT NULL,
  RorL tinyint NOT NULL,
  Length decimal(18,4) NULL,
  Width decimal(18,4) NULL,
  Height decimal(18,4) NULL,
  Girth decimal(18,4) NULL,
  Toe decimal(18,4) NULL,
  Tarsal decimal(18,4) NULL,
  Pocket decimal(18,4) NULL,
  ArchLength decimal(18,4) NULL,
  HeelWidth decimal(18,4) NULL,
  InsideAnkle decimal(18,4) NULL,
  OutsideAnkle decimal(18,4) NULL,
  FootMarkImg nvarchar(max) NULL,
  Type tinyint NULL,
  Digit tinyint NULL,
  CONSTRAINT PK_W_FootScanDtl PRIMARY KEY (FootScanID, RorL)
);
CREATE TABLE dbo.W_FootSize (
  FootSizeID int IDENTITY(1,1) NOT NULL,
  FootScanID int NULL,
  Number nvarchar(100) NULL,
  Size nvarchar(100) NULL,
  Length decimal(18,4) NULL,
  Width decimal(18,4) NULL,
  Height decimal(18,4) NULL,
  Girth decimal(18,4) NULL,
  ArchLength decimal(18,4) NULL,
  ShoetreeCode nvarchar(100) NULL,
  Star nvarchar(100) NULL,
  Total tinyint NULL,
  CONSTRAINT PK_W_FootSize PRIMARY KEY (FootSizeID)
);
-- Tables of the system and WeChat settings: config, users, roles, rights, menus, logs, page views,
-- auto-replies, chat, interfaces, page layouts, stores, suppliers.

CREATE TABLE dbo.W_Config (
  ConfigID SMALLINT NOT NULL,
  Kind NVARCHAR(200),
  ConfigNo NVARCHAR(200),
  ItemName NVARCHAR(200),
  ItemValue NVARCHAR(MAX),
  ItemDec NVARCHAR(200),
  ConfigType TINYINT,
  SysFlag TINYINT,
  Modified DATETIME,
  Modifier NVARCHAR(200),
  CONSTRAINT PK_W_Config PRIMARY KEY (ConfigID)
);

CREATE TABLE dbo.W_ConfigCorp (
  ConfigCorpID INT NOT NULL,
  AppID NVARCHAR(200),
  Teken NVARCHAR(200),
  IDKey NVARCHAR(200),
  CONSTRAINT PK_W_ConfigCorp PRIMARY KEY (ConfigCorpID)
);

CREATE TABLE dbo.W_ConfigDtl (
  ConfigID SMALLINT NOT NULL,
  ItemValue NVARCHAR(MAX),
  CONSTRAINT PK_W_ConfigDtl PRIMARY KEY (ConfigID)
);

CREATE TABLE dbo.W_User (
  UserID INT NOT NULL,
  UserNo NVARCHAR(200),
  UserName NVARCHAR(200),
  Password NVARCHAR(200),
  RoleID INT,
  UserType TINYINT,
  DepartmentID NVARCHAR(200),
  DepartmentName NVARCHAR(200),
  SupplierID INT,
  SupplierName NVARCHAR(200),
  ActiveFlag BIT,
  AllowDate DATETIME,
  CONSTRAINT PK_W_User PRIMARY KEY (UserID)
);

CREATE TABLE dbo.W_Role (
  RoleID INT NOT NULL,
  RoleName NVARCHAR(200),
  RoleType TINYINT,
  Memo NVARCHAR(200),
  CONSTRAINT PK_W_Role PRIMARY KEY (RoleID)
);

CREATE TABLE dbo.W_Right (
  RoleID INT NOT NULL,
  OperatingID INT NOT NULL,
  Creater INT,
  CONSTRAINT PK_W_Right PRIMARY KEY (RoleID, OperatingID)
);

CREATE TABLE dbo.W_Operating (
  OperatingID INT NOT NULL,
  PoperatingID INT,
  Operating NVARCHAR(200),
  OPeratetype TINYINT,
  Event NVARCHAR(200),
  Memo NVARCHAR(200),
  ShowIndex SMALLINT,
  ViewFlag TINYINT,
  DeptOper TINYINT,
  MastOper TINYINT,
  BelongOper INT,
  ShowSite TINYINT,
  CONSTRAINT PK_W_Operating PRIMARY KEY (OperatingID)
);

CREATE TABLE dbo.W_Menu (
  MenuID INT NOT NULL,
  PmenuID INT,
  MenuName NVARCHAR(200),
  MenuIdx TINYINT,
  LinkUrl NVARCHAR(200),
  CONSTRAINT PK_W_Menu PRIMARY KEY (MenuID)
);

CREATE TABLE dbo.W_Logs (
  LogID BIGINT IDENTITY(1,1) NOT NULL,
  LogDate DATETIME,
  LogType TINYINT,
  UserID INT,
  UserName NVARCHAR(200),
  PoperatingID INT,
  Poperating NVARCHAR(200),
  OperatingID INT,
  Operating NVARCHAR(200),
  OperContent NVARCHAR(MAX),
  CONSTRAINT PK_W_Logs PRIMARY KEY (LogID)
);

CREATE TABLE dbo.W_ActionPV (
  ActionPVID BIGINT IDENTITY(1,1) NOT NULL,
  VIPID NVARCHAR(200),
  GoodsID NVARCHAR(200),
  ActionName NVARCHAR(200),
  ControllerUrl NVARCHAR(200),
  ClickTime DATETIME,
  CONSTRAINT PK_W_ActionPV PRIMARY KEY (ActionPVID)
);

CREATE TABLE dbo.W_FormPV (
  FormPVID BIGINT IDENTITY(1,1) NOT NULL,
  FormID INT,
  VIPID NVARCHAR(200),
  ClickTime DATETIME,
  CONSTRAINT PK_W_FormPV PRIMARY KEY (FormPVID)
);

CREATE TABLE dbo.W_UV (
  UVID INT IDENTITY(1,1) NOT NULL,
  Type TINYINT,
  IP NVARCHAR(200),
  VIPID NVARCHAR(200),
  GoodsID NVARCHAR(200),
  FormID INT,
  Created DATETIME,
  CONSTRAINT PK_W_UV PRIMARY KEY (UVID)
);

CREATE TABLE dbo.W_Apply (
  ApplyID NVARCHAR(200) NOT NULL,
  Code NVARCHAR(200),
  DepartmentID NVARCHAR(200),
  ApplyKey NVARCHAR(200),
  RegisterNo NVARCHAR(200),
  ApplyFlag TINYINT,
  Creater DATETIME,
  LastLocadTime DATETIME,
  CONSTRAINT PK_W_Apply PRIMARY KEY (ApplyID)
);

CREATE TABLE dbo.W_AutoReply (
  AutoReplyID INT IDENTITY(1,1) NOT NULL,
  Keyword NVARCHAR(200),
  Type TINYINT,
  Kind TINYINT,
  TxtContent NVARCHAR(MAX),
  ImageUrl NVARCHAR(200),
  MapID SMALLINT,
  CONSTRAINT PK_W_AutoReply PRIMARY KEY (AutoReplyID)
);

CREATE TABLE dbo.W_AutoRunSet (
  AutoRunID INT IDENTITY(1,1) NOT NULL,
  MethodName NVARCHAR(200),
  RunType TINYINT,
  IntervalTimes INT,
  EveryDayTime NVARCHAR(200),
  WeekAt TINYINT,
  CONSTRAINT PK_W_AutoRunSet PRIMARY KEY (AutoRunID)
);

CREATE TABLE dbo.W_Chat (
  ChatID BIGINT IDENTITY(1,1) NOT NULL,
  UID NVARCHAR(200),
  VIPID NVARCHAR(200),
  VIPNICK NVARCHAR(200),
  GuideID NVARCHAR(200),
  GuideNick NVARCHAR(200),
  SendContent NVARCHAR(MAX),
  Sender TINYINT,
  SendTime DATETIME,
  Readed BIT,
  CType TINYINT,
  ImgUrl NVARCHAR(200),
  LinkUrl NVARCHAR(200),
  CONSTRAINT PK_W_Chat PRIMARY KEY (ChatID)
);

CREATE TABLE dbo.W_OfficialReply (
  ID INT IDENTITY(1,1) NOT NULL,
  ReplyContent NVARCHAR(MAX),
  Created DATETIME,
  Creater NVARCHAR(200),
  Modified DATETIME,
  Modifier NVARCHAR(200),
  CONSTRAINT PK_W_OfficialReply PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_InterfaceConfig (
  Subsystem NVARCHAR(200) NOT NULL,
  ParamID SMALLINT NOT NULL,
  ParamName NVARCHAR(200),
  ParamValue NVARCHAR(200),
  CONSTRAINT PK_W_InterfaceConfig PRIMARY KEY (Subsystem, ParamID)
);

CREATE TABLE dbo.W_InterfaceOut (
  InterfaceID NVARCHAR(200) NOT NULL,
  Subsystem NVARCHAR(200),
  Active TINYINT,
  UseSku TINYINT,
  Version NVARCHAR(200),
  InterfaceSup NVARCHAR(200),
  UrlSup NVARCHAR(200),
  KeySup NVARCHAR(200),
  NickSup NVARCHAR(200),
  Password NVARCHAR(200),
  CONSTRAINT PK_W_InterfaceOut PRIMARY KEY (InterfaceID)
);

CREATE TABLE dbo.W_InterfaceSup (
  ID NVARCHAR(200) NOT NULL,
  InterfaceSup NVARCHAR(200),
  CONSTRAINT PK_W_InterfaceSup PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_Platform (
  ContractID SMALLINT NOT NULL,
  ContractName NVARCHAR(200),
  PromptSQL NVARCHAR(MAX),
  CONSTRAINT PK_W_Platform PRIMARY KEY (ContractID)
);

CREATE TABLE dbo.W_MentFloat (
  MenuID INT NOT NULL,
  PmenuID INT,
  MenuName NVARCHAR(200),
  MenuIdx TINYINT,
  LinkUrl NVARCHAR(200),
  CONSTRAINT PK_W_MentFloat PRIMARY KEY (MenuID)
);

CREATE TABLE dbo.W_MicroForm (
  FormID INT NOT NULL,
  FormTitle NVARCHAR(200),
  FormUrl NVARCHAR(200),
  Summary NVARCHAR(200),
  MouldID SMALLINT,
  Status TINYINT DEFAULT 0,
  ShowIndex SMALLINT,
  ShowMenu TINYINT,
  ShowNavigation TINYINT,
  NavigationType TINYINT,
  CONSTRAINT PK_W_MicroForm PRIMARY KEY (FormID)
);

CREATE TABLE dbo.W_Mold (
  MoldID INT NOT NULL,
  MoldName NVARCHAR(200),
  MoldUrl NVARCHAR(200),
  CONSTRAINT PK_W_Mold PRIMARY KEY (MoldID)
);

CREATE TABLE dbo.W_MoldFloat (
  MoldID INT NOT NULL,
  MoldName NVARCHAR(200),
  MoldUrl NVARCHAR(200),
  CONSTRAINT PK_W_MoldFloat PRIMARY KEY (MoldID)
);

CREATE TABLE dbo.W_Mould (
  SeriesID SMALLINT NOT NULL,
  MouldName NVARCHAR(200),
  MouldTye TINYINT,
  CONSTRAINT PK_W_Mould PRIMARY KEY (SeriesID)
);

CREATE TABLE dbo.W_ShowSet (
  ShowSetID SMALLINT NOT NULL,
  ShowSetName NVARCHAR(200),
  ShowSetDec NVARCHAR(200),
  ShowArea TINYINT,
  FormID INT,
  MouldID SMALLINT,
  ShowIndex TINYINT,
  ShowKind TINYINT,
  ShowGoodsName TINYINT,
  ShowTag TINYINT,
  ShowPirce TINYINT,
  ShowLabel TINYINT,
  LabelPlace TINYINT,
  LabelUrl NVARCHAR(200),
  CartStyle NVARCHAR(200),
  NumOfRow TINYINT,
  OrderBy TINYINT,
  Created DATETIME,
  Creater NVARCHAR(200),
  Modified DATETIME,
  Modifier NVARCHAR(200),
  CONSTRAINT PK_W_ShowSet PRIMARY KEY (ShowSetID)
);

CREATE TABLE dbo.W_ShowSetLine (
  ShowSetID SMALLINT NOT NULL,
  LineID TINYINT NOT NULL,
  LineIndex TINYINT,
  ShowStyle SMALLINT,
  CONSTRAINT PK_W_ShowSetLine PRIMARY KEY (ShowSetID, LineID)
);

CREATE TABLE dbo.W_ShowSetDtl (
  ShowSetID SMALLINT NOT NULL,
  LineID TINYINT NOT NULL,
  ShowSetDtlId SMALLINT NOT NULL,
  ClumIndex SMALLINT,
  GoodsTypeID NVARCHAR(200),
  GoodsID NVARCHAR(200),
  TicketID BIGINT,
  TicketStyle TINYINT,
  ImgPath NVARCHAR(200),
  AdUrl NVARCHAR(200),
  FocusImg NVARCHAR(200),
  Modified DATETIME,
  CONSTRAINT PK_W_ShowSetDtl PRIMARY KEY (ShowSetID, LineID, ShowSetDtlId)
);

CREATE TABLE dbo.W_Store (
  GoodsID NVARCHAR(200) NOT NULL,
  ColorID NVARCHAR(200) NOT NULL,
  SizeID NVARCHAR(200) NOT NULL,
  DepartmentID NVARCHAR(200) DEFAULT '',
  Quantity INT DEFAULT 0,
  TotalSell INT DEFAULT 0,
  Price DECIMAL(18,2),
  Sku_Id INT,
  CONSTRAINT PK_W_Store PRIMARY KEY (GoodsID, ColorID, SizeID)
);

CREATE TABLE dbo.W_Supplier (
  SupplierID INT IDENTITY(1,1) NOT NULL,
  SupplierNo NVARCHAR(200),
  SupplierName NVARCHAR(200),
  ShortName NVARCHAR(200),
  Province NVARCHAR(200),
  City NVARCHAR(200),
  County NVARCHAR(200),
  Address NVARCHAR(200),
  Manager NVARCHAR(200),
  ManagerMobile NVARCHAR(200),
  SettleType TINYINT,
  Discount DECIMAL(18,2),
  StopFlag TINYINT,
  DepartmentID NVARCHAR(200),
  Created DATETIME,
  Creater NVARCHAR(200),
  Modified DATETIME,
  Modifier NVARCHAR(200),
  CONSTRAINT PK_W_Supplier PRIMARY KEY (SupplierID)
);
