-- Rows the program needs to start and to log in; the rest is entered through the program.

-- The head office.
INSERT INTO dbo.Department (DepartmentID, Code, Department, DefaultFlag, StopFlag, UseFlag) VALUES ('01', '01', N'总部', 1, 0, 1);

-- The administrator: user number admin, password admin (stored as util/Encryption stores it).
INSERT INTO dbo.W_Role (RoleID, RoleName, RoleType) VALUES (1, N'系统管理员', 1);
INSERT INTO dbo.W_User (UserID, UserNo, UserName, Password, RoleID, UserType, DepartmentID, SupplierID, ActiveFlag, AllowDate)
VALUES (1, 'admin', N'系统管理员', '4BE77D73FD1A93AB095B8BDA7DAAF831', 1, 1, '', 0, 0, '2099-12-31 23:59:59');

-- The system menu and the administrator's rights to it.
INSERT INTO dbo.W_Operating (OperatingID, PoperatingID, Operating, OPeratetype, Event, ShowIndex, ViewFlag, DeptOper, MastOper) VALUES
(2, 0, N'系统设置', 0, '', 1, 0, 1, 1),
(201, 2, N'用户管理', 1, 'loadForm(''user/userlist.html'','''',this)', 1, 0, 1, 1),
(202, 2, N'角色权限', 1, 'loadForm(''right/right.html'','''',this)', 2, 0, 0, 1),
(203, 2, N'系统参数', 1, 'loadForm(''Config/sysconfig.html'','''',this)', 3, 0, 0, 1);
INSERT INTO dbo.W_Right (RoleID, OperatingID, Creater) VALUES (1, 2, 1), (1, 201, 1), (1, 202, 1), (1, 203, 1);

-- Settings read without a check: the system version that login reads when the service names none
-- (1, the simple edition), the store that online orders and deposits book to, the free-shipping setting,
-- and the version number that the back office and the guide centre show.
INSERT INTO dbo.W_Config (ConfigID, Kind, ConfigNo, ItemName, ItemValue, ItemDec, ConfigType, SysFlag) VALUES
(265, '265', '1', N'系统版本', '1', N'系统版本(1简易 2标准 3企业)', 0, 0),
(30, '30', '1', N'线上门店', '01', N'线上订单、充值所属门店编号', 0, 1),
(86, '86', '1', N'包邮设定', '', N'包邮设定', 0, 1),
(1, 'version', '1', N'系统版本号', '1.0', N'系统版本号', 0, 1);
