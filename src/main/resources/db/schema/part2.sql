-- Tables, part 2: members, member labels, deposits, recharge, visitors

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
  IsDistribute bit,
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
  DiscountRate decimal(18,2),
  ConvDepositFromXPoint decimal(18,2),
  ExchangeRate int,
  BirthdayTimes decimal(18,2),
  BirthMonthTimes decimal(18,2),
  BirthWeekTimes decimal(18,2),
  NormalTimes decimal(18,2),
  DateLimit int,
  MinusPoint int,
  WebFlag bit,
  RiseFlag tinyint,
  BuyNum int,
  BuyMoney decimal(18,2),
  PointNum int,
  OneTimesBuy decimal(18,2),
  ValidityMonth int,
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
  Received tinyint,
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
