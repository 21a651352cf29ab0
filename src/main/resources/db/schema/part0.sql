-- Tables that the given SQL names and no mapper covers.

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
