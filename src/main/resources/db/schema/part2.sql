-- Tables, part 2: members, member labels, deposits, recharge, visitors

CREATE TABLE dbo.VIP (
  VIPID varchar(100) NOT NULL,
  Code varchar(100),
  VIP varchar(100),
  VIPNO varchar(100),
  MobilePhone varchar(100),
  MobilePhone2 varchar(100),
  Tel varchar(100),
  Sex varchar(100),
  DepartmentID varchar(100),
  VIPTypeID varchar(100),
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
  OftenEvection varchar(100),
  Country varchar(100),
  Province varchar(100),
  City varchar(100),
  County varchar(100),
  Address varchar(100),
  EnrollmentDate datetime,
  NickName varchar(100),
  LineNickName varchar(100),
  RecommenderCode varchar(100),
  wxId varchar(100),
  WeixinCode varchar(100),
  VipPassword varchar(100),
  Password varchar(100),
  IsDistribute bit,
  IsGuide bit,
  PhotoUrl varchar(100),
  DefaultLoginFlag bit,
  RegistType tinyint,
  BelongGuide varchar(100),
  EmployeeID varchar(100),
  AllowedArrearFlag bit,
  AllowDepositRate decimal(18,2),
  Attention bit,
  InteractionTime datetime,
  LastChatDate datetime,
  BuyTimes int,
  PurchasedAmount decimal(18,2),
  LastPurchasedDate datetime,
  Email varchar(100),
  IDNo varchar(100),
  VipBank varchar(100),
  VipBankNo varchar(100),
  HoldName varchar(100),
  FinishInfoFlag tinyint,
  ClothingSize varchar(100),
  ShoesSize varchar(100),
  Customer_ID int,
  Memo nvarchar(max),
  PRIMARY KEY (VIPID)
);

CREATE TABLE dbo.VIPConsignee (
  VIPConsigneeID int IDENTITY(1,1) NOT NULL,
  VIPID varchar(100),
  Name varchar(100),
  Mobile varchar(100),
  Phone varchar(100),
  Provinces varchar(100),
  City varchar(100),
  County varchar(100),
  Addr varchar(100),
  ZipCode varchar(100),
  AllotFlag bit,
  IDCardNo varchar(100),
  IDCardFace varchar(100),
  IDCardBack varchar(100),
  PRIMARY KEY (VIPConsigneeID)
);

CREATE TABLE dbo.VIPDepositLog (
  VIPDepositLogID int IDENTITY(1,1) NOT NULL,
  VIPID varchar(100),
  Date datetime,
  DepositAmount decimal(18,2),
  Memo varchar(100),
  Editor varchar(100),
  DepartmentID varchar(100),
  PosSalesNo varchar(100),
  PRIMARY KEY (VIPDepositLogID)
);

CREATE TABLE dbo.VIPFavorites (
  VIPFavoritesID int IDENTITY(1,1) NOT NULL,
  VIPID varchar(100),
  GoodsID varchar(100),
  Date datetime,
  PRIMARY KEY (VIPFavoritesID)
);

CREATE TABLE dbo.VIPType (
  VIPTypeID varchar(100) NOT NULL,
  VIPType varchar(100),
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
  RiseFlag bit,
  BuyNum int,
  BuyMoney decimal(18,2),
  PointNum int,
  OneTimesBuy decimal(18,2),
  ValidityMonth int,
  PRIMARY KEY (VIPTypeID)
);

CREATE TABLE dbo.W_VipAnswer (
  VIPID varchar(100) NOT NULL,
  QtID int NOT NULL,
  QtDtlID tinyint NOT NULL,
  OptionID tinyint NOT NULL,
  LabelID int,
  Answer varchar(100),
  Created datetime,
  PRIMARY KEY (VIPID, QtID, QtDtlID, OptionID)
);

CREATE TABLE dbo.W_VipCash (
  GetCashID bigint IDENTITY(1,1) NOT NULL,
  GetCashNo varchar(100),
  VIPID varchar(100),
  VipName varchar(100),
  HoldName varchar(100),
  VipBank varchar(100),
  VipBankNo varchar(100),
  CashNum decimal(18,2),
  CashWay tinyint,
  Status tinyint,
  DepartmentID varchar(100),
  Created datetime,
  Confirmed datetime,
  Confirmer varchar(100),
  PRIMARY KEY (GetCashID)
);

CREATE TABLE dbo.W_VipCenter (
  MenuID int IDENTITY(1,1) NOT NULL,
  MenuName varchar(100),
  MenuUrl varchar(100),
  MenuIcon varchar(100),
  ShowIndex smallint,
  StopFlag bit,
  PRIMARY KEY (MenuID)
);

CREATE TABLE dbo.W_VipForFacepass (
  ID varchar(100) NOT NULL,
  VIPID varchar(100),
  FaceID varchar(100),
  PhotoUrl varchar(100),
  Created datetime,
  PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_VipGift (
  VipGiftID int IDENTITY(1,1) NOT NULL,
  VIPID varchar(100),
  LuckyType tinyint,
  LuckyNum decimal(18,2),
  LuckyTime datetime,
  PromotionsID int,
  TicketID bigint,
  GoodsID varchar(100),
  ColorID varchar(100),
  SizeID varchar(100),
  Received tinyint,
  ReceiveDate datetime,
  EShopOrderID varchar(100),
  PRIMARY KEY (VipGiftID)
);

CREATE TABLE dbo.W_VipLabel (
  VIPID varchar(100) NOT NULL,
  LabelID int NOT NULL,
  PRIMARY KEY (VIPID, LabelID)
);

CREATE TABLE dbo.W_VipPhoto (
  VIPID varchar(100) NOT NULL,
  PhotoMemo varchar(100),
  PhotoMemo1 varchar(100),
  PRIMARY KEY (VIPID)
);

CREATE TABLE dbo.W_VipPhotoDtl (
  PhotoID bigint IDENTITY(1,1) NOT NULL,
  VIPID varchar(100),
  PhotoIndex smallint,
  PhotoUrl varchar(100),
  EmployeeID varchar(100),
  Created datetime,
  PRIMARY KEY (PhotoID)
);

CREATE TABLE dbo.W_VipProp (
  VIPID varchar(100) NOT NULL,
  Height varchar(100),
  Weight varchar(100),
  Bust varchar(100),
  BottomBust varchar(100),
  Waistline varchar(100),
  Hips varchar(100),
  Shoulder varchar(100),
  UpArmSize varchar(100),
  FootLen varchar(100),
  FootWidth varchar(100),
  FootCycle varchar(100),
  PRIMARY KEY (VIPID)
);

CREATE TABLE dbo.W_VipResend (
  VIPID varchar(100) NOT NULL,
  MapID smallint NOT NULL,
  ResendNum int,
  PRIMARY KEY (VIPID, MapID)
);

CREATE TABLE dbo.W_VipSearchPlan (
  PlanID int IDENTITY(1,1) NOT NULL,
  UserID int,
  PlanName varchar(100),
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
  VIPID varchar(100),
  Status tinyint,
  BeginTime datetime,
  EndTime datetime,
  GetTime datetime,
  UseTime datetime,
  DepartmentID varchar(100),
  EmployeeID varchar(100),
  GuideID varchar(100),
  EShopOrderID varchar(100),
  GiftCardNo varchar(100),
  PresentFlag tinyint,
  PresentDate datetime,
  PresentVipID varchar(100),
  ERPTicketNo varchar(100),
  InterfaceMemo tinyint,
  PRIMARY KEY (TicketNo)
);

CREATE TABLE dbo.W_VipTypeHistory (
  ID varchar(100) NOT NULL DEFAULT RANDOM_UUID(),
  VipID varchar(100),
  OldVIPTypeID varchar(100),
  NewVIPTypeID varchar(100),
  ChangeDate datetime,
  UserName varchar(100),
  PRIMARY KEY (ID)
);

CREATE TABLE dbo.W_Visitors (
  VisitorID bigint NOT NULL,
  wxId varchar(100),
  VisitorDate datetime,
  RecommenderID varchar(100),
  DistributeID varchar(100),
  CardID varchar(100),
  CardCode varchar(100),
  ActivateFlag bit,
  Points int,
  PRIMARY KEY (VisitorID)
);

CREATE TABLE dbo.W_WXCard (
  WXCardID int NOT NULL,
  DepartmentID varchar(100),
  EmployeeID varchar(100),
  PRIMARY KEY (WXCardID)
);

CREATE TABLE dbo.W_WXVipCard (
  WXCardID int NOT NULL,
  wxId varchar(100) NOT NULL,
  WeixinCode varchar(100),
  PRIMARY KEY (WXCardID, wxId)
);

CREATE TABLE dbo.W_Label (
  LabelID int IDENTITY(1,1) NOT NULL,
  LabelName varchar(100),
  LabelType tinyint,
  Color varchar(100),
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
  GroupLabelName varchar(100),
  EmployeeID varchar(100),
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
  VIPID varchar(100) NOT NULL,
  LastSign datetime,
  ContinuousTimes int,
  TotalTime int,
  PRIMARY KEY (VIPID)
);

CREATE TABLE dbo.W_Recharge (
  RechargeNo varchar(100) NOT NULL,
  VIPID varchar(100),
  RechargeNum decimal(18,2),
  HandselNum decimal(18,2),
  Created datetime,
  PayNo varchar(100),
  PRIMARY KEY (RechargeNo)
);

CREATE TABLE dbo.W_RechargeSet (
  RechargeSetID int IDENTITY(1,1) NOT NULL,
  VIPTypeID varchar(100),
  RechargeNum decimal(18,2),
  HandselNum decimal(18,2),
  Created datetime,
  Creater varchar(100),
  Modified datetime,
  Modifier varchar(100),
  PRIMARY KEY (RechargeSetID)
);

CREATE TABLE dbo.W_RegLog (
  MobilePhone varchar(100) NOT NULL,
  CheckTime datetime,
  CheckNo varchar(100),
  PRIMARY KEY (MobilePhone)
);

CREATE TABLE dbo.Q_Visitor (
  VisitorID varchar(100) NOT NULL,
  OpendID varchar(100),
  VName varchar(100),
  VMobile varchar(100),
  Company varchar(100),
  PhotoUrl varchar(100),
  CreateTime datetime,
  PRIMARY KEY (VisitorID)
);

CREATE TABLE dbo.Q_VisitorRecord (
  ID varchar(100) NOT NULL,
  VisitorID varchar(100),
  EmployeeID varchar(100),
  Number int,
  Reason tinyint,
  Statc tinyint,
  ComeTime datetime,
  LeaveTime datetime,
  PRIMARY KEY (ID)
);
