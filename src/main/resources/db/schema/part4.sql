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
  TotalSale decimal(18,2),
  TatalRebate decimal(18,2),
  CurrRebate decimal(18,2),
  OutRebate decimal(18,2),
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
