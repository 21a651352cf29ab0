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
  Status TINYINT,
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
  DepartmentID NVARCHAR(200),
  Quantity INT,
  TotalSell INT,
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
