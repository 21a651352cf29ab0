-- Tables of part 5: promotions, coupons, gift cards, lucky draws, questionnaires, maps, repairs, fitting, foot scans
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
