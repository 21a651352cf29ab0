/*
 * Reads an uploaded spreadsheet from a multipart request and turns each data row into an instance
 * of a class named at runtime. Header-row column names are matched to field names through a
 * caller-supplied map, and each cell's text is assigned by reflection. ExcelToClass picks a POI
 * reader by extension: HSSF for .xls, XSSF for .xlsx. When the thrown message contains POI's "not
 * a valid OLE" text, it hands off to XMLToClass, which reads the XML spreadsheet form with dom4j.
 * All three readers normalise numeric text the same way and pass every value through setFielValue,
 * which converts it to the field's declared type. changeStoreExcelModel separately rewrites two
 * header cells of a template .xls kept under the web application's doc folder.
 */
package com.telmedor.ws.util;

import com.telmedor.ws.data.entity.WUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**  
 * 描述：Excel文件操作封装
 */
@Service("excelFile")
public class ExcelFile {

	/**  
	 * 方法说明：把Excel的一个表单的数据导入到类对象ArrayList  
	 *Excel第一行必须要填写列名，  HashMap的key是列名，value是类的字段名    <key, value>
	 * @参数 ： HttpServletRequest 
	 * @参数 ： String  excelFileName - form表单的 File选择文件框名称
	 * @参数 : String  sheetName - Excel表单名称，找不到时读取第一个表单
	 * @参数 ： String  className
	 * @参数 ： HashMap<String, Object> fields   <key -  Excel中的列名,  Value -  类的字段名>
	 * @throws Exception
	 * @return List<Object> 对象数组
	 */
	public List<Object> ExcelToClass(HttpServletRequest request, String excelFileName, String sheetName,
			String className, HashMap<String, Object> fields) throws Exception {
		// Passes true for NullNumberToZero, so empty cells mapped to Byte, Long, Integer or
		// BigDecimal fields become zero rather than null.
		return ExcelToClass(request, excelFileName, sheetName, className, fields, true);
	}

	/**  
	 * 方法说明：把Excel的一个表单的数据导入到类对象ArrayList  
	 *Excel第一行必须要填写列名，  HashMap的key是列名，value是类的字段名  <key, value>
	 * @参数 ： HttpServletRequest 
	 * @参数 ： String  excelFileName - form表单的 File选择文件框名称
	 * @参数 : String  sheetName - Excel表单名称，找不到时读取第一个表单
	 * @参数 ： String  className
	 * @参数 ： HashMap<String, Object> fields   <key -  Excel中的列名,  Value -  类的字段名>
	 * @参数 ： Boolean  NullNumberToZero - 空的数值单元格是否按0处理
	 * @throws Exception
	 * @return List<Object> 对象数组
	 */
	public List<Object> ExcelToClass(HttpServletRequest request, String excelFileName, String sheetName,
			String className, HashMap<String, Object> fields, Boolean NullNumberToZero) throws Exception {

		// The cast requires the request to have been parsed as multipart; a plain request throws
		// ClassCastException here.
		MultipartHttpServletRequest multipartRequest = ((MultipartHttpServletRequest) request);
		MultipartFile excelFile = multipartRequest.getFile(excelFileName);

        //定义要创建的excel对象
        Workbook workbook = null;

        // An empty original filename means the file input was submitted without a chosen file.
        String FileName = excelFile.getOriginalFilename();
        if (FileName.equals("")) {
            throw new Exception("未上传任何文件。");
        }
        
        //获取文件后缀名
        String extenedName = FileName;
        // lastIndexOf takes the final dot, so "stock.2.xlsx" gives ".xlsx". Requiring dotIndex > 0
        // rejects names whose only dot is the first character. The extension test below is
        // case-sensitive, so "A.XLS" is refused.
        int dotIndex = extenedName.lastIndexOf(".");
        if (dotIndex > 0) {
            extenedName = extenedName.substring(dotIndex);
        } else {
            throw new Exception("非excel文件不能处理。");
        }
                
        //判断是否是excel文件
        if(!(extenedName.equals(".xls") || extenedName.equals(".xlsx")))
        {
            throw new Exception("非excel文件不能处理。");
        }
        
		// rowi counts the rows read from the sheet. Only the value 0 matters: it marks the header
		// row, and every later row becomes an object.
		int rowi = 0;
		List<Object> objlist = new ArrayList<Object>();

        //如果是旧版excel
        if (extenedName.equals(".xls")) {

             // This outer try lets an HSSF parse failure on an XML spreadsheet saved with a .xls
             // name fall back to XMLToClass in the catch below.
             try {
                // findsheet only changes the wording of the unknown-column error, adding the
                // requested sheet name when the first sheet was used instead.
                Boolean findsheet = true;
                // The whole upload is read into memory as a binary workbook.
                workbook = new HSSFWorkbook(excelFile.getInputStream());
                try {
            		//找不到sheetName对应的工作表时, 则按索引读第一个WorkSheet
                    HSSFSheet sheet = (HSSFSheet)workbook.getSheet(sheetName);

                    if (sheet == null) {
                    	findsheet = false;
                        // When no sheet has the requested name, the first sheet by position is
                        // imported instead.
                        sheet = (HSSFSheet)workbook.getSheetAt(0);
                        
                        if (sheet == null) {
                        	workbook.close();	
                            throw new Exception("找不到标准导入模板的【" + sheetName + "】工作表。");
                        }
                        
                        // If the caller asked for "库存信息", that sheet is absent and a "商品信息" sheet
                        // exists, nothing is imported and an empty list comes back.
                        if("库存信息".equals(sheetName) && (workbook.getSheet("商品信息") != null))
                        {
                        	return objlist;  //此模板将导入到  服装商品信息 的sheet中
                        }
                    }
                    

                    String fRowCellvalue = "";
                    // The target class must have an accessible no-argument constructor, because
                    // newInstance is called once for every data row.
                    Class<?> ownerClass = Class.forName(className);
                    
                    //需要导入表中哪些列的名称
					List<String> clumns = new ArrayList<String>(); 
                    
                    //Excel的行迭代, 列名行
			        for (Row row : sheet) {
                		
                		//获取工作表中第一行（列名），存入列名列表中
                		if (rowi == 0)
			            {
                			// getLastCellNum is one past the last used cell index, so i covers
                			// every column position up to the last filled header cell, including
                			// gaps.
                			for (int i = 0; i < row.getLastCellNum(); i++) {  

                				if(row.getCell(i) == null || row.getCell(i).getCellType() != Cell.CELL_TYPE_STRING)
                				{
                					// A missing or non-text header cell aborts the import. With
                					// two or more header columns the message asks for template
                					// column names. With exactly one column it names an expected
                					// column instead.
                					if(row.getLastCellNum() > 1)
                					{
                                		workbook.close();
                						throw new Exception("数据异常，第 1 行必须填写标准模板的列名。");                						
                					}
                					else if(row.getLastCellNum() == 1)
                					{
                						// fd takes the first key from the map's iterator. HashMap
                						// order is not insertion order, so which name appears
                						// depends on the keys' hashes.
                						String fd = "";
                		                Iterator iterator = fields.keySet().iterator();  
                		                if(iterator.hasNext()){  
                		                    String key = (String) iterator.next();  
                		                    fd = key;
                		                }
                						
                                		workbook.close();
                						throw new Exception("数据异常，第 一个单元格填写列名“"+ fd + "”。");	
                					}
                				}
                				else
                				{
                                    // Text before the first ASCII "(" or full-width "（" is used as
                                    // the column name, so "数量(件)" matches the key "数量". Because of
                                    // indexOf > 0, a bracket in the first position is not treated
                                    // as a suffix, and the whole trimmed text is kept.
                                    if(row.getCell(i).getStringCellValue().indexOf("(") > 0)
                                    {
                                        fRowCellvalue = row.getCell(i).getStringCellValue().substring(0, row.getCell(i).getStringCellValue().indexOf("(")).trim();
                                    }
                                    else if(row.getCell(i).getStringCellValue().indexOf("（") > 0)
                                    {
                                        fRowCellvalue = row.getCell(i).getStringCellValue().substring(0, row.getCell(i).getStringCellValue().indexOf("（")).trim();
                                    }
                                    else
                                    {
                                        fRowCellvalue = row.getCell(i).getStringCellValue().trim();
                                    }
                                    
                                    
                                    // Every header must be a key of fields, so one unknown header
                                    // stops the whole import before any data row is read.
                                    if(fields.get(fRowCellvalue) == null)
                                    {
                                		workbook.close();
                                    	if (!findsheet)
                                    	{
                                            throw new Exception("【" + fRowCellvalue + "】不是【" + sheetName + "】标准导入模板的列名。");
                                    	}
                                    	else
                                    	{
                                            throw new Exception("【" + fRowCellvalue + "】不是标准导入模板的列名。");
                                    	}
                                    }
                                    else
                                    {
                                    	// clumns is filled in column order with no gaps, since any
                                    	// empty header cell has already thrown. That lets
                                    	// clumns.get(i) stand for column i in the data rows.
                                    	clumns.add(fRowCellvalue);
                                    }
                				}
                			} 
                			
                			// The continue keeps the header row from being turned into an object.
                			rowi = rowi+1;
			                continue;
			            }
				        
				        // The for-each over the sheet yields only rows stored in the file. A
				        // stored row with only blank cells still produces an object, with its
				        // fields set from empty text.
				        Object tObject = ownerClass.newInstance();
				        String celltxt = "";
				        
				        for (int i = 0; i < clumns.size(); i++) {
                            // clumns only holds names whose mapped value was non-null when the
                            // header was read.
                            if(fields.get(clumns.get(i)) != null)
                            {
                            	// 获取类的属性
                            	Field field;
                            	try
                            	{
	                            	// The field is looked up on the class itself first. On failure
	                            	// it is retried on the direct superclass only, so a field
	                            	// declared two levels up throws NoSuchFieldException and
	                            	// aborts the import.
	                            	field = ownerClass.getDeclaredField(fields.get(clumns.get(i)).toString());
                            	}
                            	catch (Exception ex) {
                            		field = ownerClass.getSuperclass().getDeclaredField(fields.get(clumns.get(i)).toString());
								}
                            	
                                // Needed so private fields can be written.
                                field.setAccessible(true);                                
				        		
                                // Reset for each column, so a missing cell yields empty text
                                // instead of the previous column's value.
                                celltxt = "";
                                if(row.getCell(i)!=null)
                                {
					        		if (row.getCell(i).getCellType() == Cell.CELL_TYPE_NUMERIC)
					        		{
					        			// String.valueOf gives forms like "12.0", "12.5" or
					        			// "1.2345678901E10". 12.0 becomes "12", 12.5 stays "12.5",
					        			// and E notation is written out in plain decimal form,
					        			// such as "12345678901". Date cells arrive
					        			// here as serial numbers and are turned into dates in
					        			// setFielValue.
					        			celltxt = String.valueOf(row.getCell(i).getNumericCellValue());

                            			// intStr keeps the text before the dot. Reading it back as
                            			// a Double shows whether the value had a fractional part.
                            			Double dob = Double.valueOf(celltxt);
                            			String intStr = celltxt;

                            			//如果不是小数, 则转换成整数形式，不带小数点
                            			if (intStr.indexOf(".") > 0)
                            				intStr = intStr.substring(0, intStr.indexOf("."));
                    					
                    					// E notation is handled first. Otherwise intStr would hold
                    					// only the mantissa's integer digits, for example "1" from
                    					// "1.2345678901E10".
                    					if (celltxt.indexOf("E") > 0)
                    					{
                    						celltxt = BigDecimal.valueOf(dob).toPlainString();
                    					}
                    					else
                    					{
            								// For "12.0", intStr is "12", and 12.0 equals 12.0, so
            								// the shorter text is used. For "12.5", 12.0 differs
            								// from 12.5, so celltxt keeps the decimal.
            								if (dob.equals(new Double(intStr)))
            								{
            									celltxt = intStr;
            								}
                    					}
					        		}
					        		else if (row.getCell(i).getCellType() == Cell.CELL_TYPE_STRING)
					        		{
					        			// String cells are passed on untrimmed, so " 5" reaching a
					        			// numeric field fails to parse.
					        			celltxt = String.valueOf(row.getCell(i).getStringCellValue());
					        		}
                                    else if (row.getCell(i).getCellType() == Cell.CELL_TYPE_FORMULA)
                                    {
                                        // A formula cell stops the whole import. The inner catch
                                        // turns this into a new Exception with the same message.
                                        throw new Exception("导入暂时不支持包含“Excel公式单元格”的数据。");
                                    }
					        		else if (row.getCell(i).getCellType() == Cell.CELL_TYPE_BLANK)
					        		{
					        			celltxt = "";
					        		}
					        		else if (row.getCell(i).getCellType() == Cell.CELL_TYPE_BOOLEAN)
					        		{
					        			// Booleans become "true" or "false". Cell types not
					        			// listed, such as error cells, leave celltxt empty.
					        			celltxt = String.valueOf(row.getCell(i).getBooleanCellValue()) ;
					        		}
                                }
					        		
					        		
                                // The conversion is chosen by the field's declared type. A text
                                // that does not parse as that type throws and aborts the import.
                                setFielValue(field, tObject, celltxt, NullNumberToZero);
                            }
                        }
				        
				        objlist.add(tObject);
		                rowi = rowi+1;
			        }
			        // Normal exit closes the workbook before the list is returned.
			        workbook.close();
                    return objlist;   		
                }
                catch (Exception ex) {
            		// The workbook is closed on any failure. A new Exception carrying only the
            		// message is thrown, so the original exception type and stack trace are lost.
            		workbook.close();
					throw new Exception(ex.getMessage());
				}                
             }
             catch (Exception exx) {
            	 // Every failure in the .xls path passes through here, including header and data
            	 // errors rethrown by the inner catch. Only a message containing POI's "not a
            	 // valid OLE" text is retried as an XML spreadsheet. The retry uses the
            	 // five-argument XMLToClass, which passes true for NullNumberToZero.
            	 if(exx.getMessage().indexOf("Your file appears not to be a valid OLE") >= 0)
            	 {
            		 
            		 return XMLToClass(request, excelFileName, sheetName, className, fields);
            	 }
            	 
					// Any other failure is rethrown with its message only.
					throw new Exception(exx.getMessage());
			}
        }

        //如果是新版excel
        if (extenedName.equals(".xlsx")) {
            try {
                // The .xlsx path mirrors the .xls path step by step. Only the reader differs:
                // XSSFWorkbook parses the zipped OOXML format.
                workbook = new XSSFWorkbook(excelFile.getInputStream());
                try {
                    Boolean findsheet = true;
            		//找不到sheetName对应的工作表时, 则按索引读第一个WorkSheet
                    XSSFSheet sheet = (XSSFSheet)workbook.getSheet(sheetName);

                    if (sheet == null) {
                    	findsheet = false;
                        // As in the .xls path, the first sheet is used when the name is not found.
                        sheet = (XSSFSheet)workbook.getSheetAt(0);
                        
                        if (sheet == null) {
                        	workbook.close();	
                            throw new Exception("找不到标准导入模板的【" + sheetName + "】工作表。");
                        }
                        
                        // Same rule as the .xls path: a stock-sheet request is skipped when the
                        // workbook has a "商品信息" sheet.
                        if("库存信息".equals(sheetName) && (workbook.getSheet("商品信息") != null))
                        {
                        	return objlist;  //此模板将导入到  服装商品信息 的sheet中
                        }
                    }
                    

                    String fRowCellvalue = "";
                    Class<?> ownerClass = Class.forName(className);
                    
                    //需要导入表中哪些列的名称
					List<String> clumns = new ArrayList<String>(); 
                    
                    //Excel的行迭代, 列名行
			        for (Row row : sheet) {
                		
                		//获取工作表中第一行（列名），存入列名列表中
                		if (rowi == 0)
			            {
                			// Header columns are collected under the same rules as the .xls path.
                			// Every cell up to the last must be text and a key of fields.
                			for (int i = 0; i < row.getLastCellNum(); i++) {  

                				if(row.getCell(i) == null || row.getCell(i).getCellType() != Cell.CELL_TYPE_STRING)
                				{
                					if(row.getLastCellNum() > 1)
                					{
                                		workbook.close();
                						throw new Exception("数据异常，第 1 行必须填写标准模板的列名。");                						
                					}
                					else if(row.getLastCellNum() == 1)
                					{
                						String fd = "";
                		                Iterator iterator = fields.keySet().iterator();  
                		                if(iterator.hasNext()){  
                		                    String key = (String) iterator.next();  
                		                    fd = key;
                		                }
                						
                                		workbook.close();
                						// The wording differs slightly from the .xls message, but
                						// the condition is the same: a single non-text header
                						// cell.
                						throw new Exception("第 一个单元格需填写列名“"+ fd + "”。");	
                					}
                				}
                				else
                				{
                					// Header names are trimmed before matching, so a trailing
                					// space does not make the column unknown.
                					if(row.getCell(i).getStringCellValue().indexOf("(") > 0)
                					{
                						fRowCellvalue = row.getCell(i).getStringCellValue().substring(0, row.getCell(i).getStringCellValue().indexOf("(")).trim();
                					}
                                    else if(row.getCell(i).getStringCellValue().indexOf("（") > 0)
                                    {
                                        fRowCellvalue = row.getCell(i).getStringCellValue().substring(0, row.getCell(i).getStringCellValue().indexOf("（")).trim();
                                    }
                					else
                					{
                						fRowCellvalue = row.getCell(i).getStringCellValue().trim();
                					}
                                    
                                	
                                    if(fields.get(fRowCellvalue) == null)
                                    {
                                		workbook.close();
                                    	if (!findsheet)
                                    	{
                                            throw new Exception("【" + fRowCellvalue + "】不是【" + sheetName + "】标准导入模板的列名。");
                                    	}
                                    	else
                                    	{
                                            throw new Exception("【" + fRowCellvalue + "】不是标准导入模板的列名。");
                                    	}
                                    }
                                    else
                                    {
                                    	// The column order recorded here is the order used to read
                                    	// each data row below.
                                    	clumns.add(fRowCellvalue);
                                    }
                				}
                			} 
                			
                			rowi = rowi+1;
			                continue;
			            }
				        
				        // One object per stored data row, built from the class loaded by name
				        // above.
				        Object tObject = ownerClass.newInstance();
				        String celltxt = "";
				        
				        for (int i = 0; i < clumns.size(); i++) {
                            if(fields.get(clumns.get(i)) != null)
                            {
                            	// 获取类的属性
                            	Field field;
                            	try
                            	{
	                            	// As in the .xls path, the lookup covers only the class and
	                            	// its direct superclass.
	                            	field = ownerClass.getDeclaredField(fields.get(clumns.get(i)).toString());
                            	}
                            	catch (Exception ex) {
                            		field = ownerClass.getSuperclass().getDeclaredField(fields.get(clumns.get(i)).toString());
								}
                                field.setAccessible(true);                                
				        		
                                celltxt = "";
                                if(row.getCell(i)!=null)
                                {
					        		if (row.getCell(i).getCellType() == Cell.CELL_TYPE_NUMERIC)
					        		{
					        			// The numeric normalisation below matches the .xls path,
					        			// turning whole numbers like "12.0" into "12" and
					        			// expanding E notation.
					        			celltxt = String.valueOf(row.getCell(i).getNumericCellValue());
					        			
                            			Double dob = Double.valueOf(celltxt);
                            			String intStr = celltxt;
                            			
                            			//如果不是小数, 则转换成整数形式，不带小数点
                            			if (intStr.indexOf(".") > 0)
                            				intStr = intStr.substring(0, intStr.indexOf("."));
                    					
                    					if (celltxt.indexOf("E") > 0)
                    					{
                    						celltxt = BigDecimal.valueOf(dob).toPlainString();
                    					}
                    					else
                    					{
            								if (dob.equals(new Double(intStr)))
            								{
            									celltxt = intStr;
            								}
                    					}
					        		}
					        		else if (row.getCell(i).getCellType() == Cell.CELL_TYPE_STRING)
					        		{
					        			celltxt = String.valueOf(row.getCell(i).getStringCellValue());
					        		}
                                    else if (row.getCell(i).getCellType() == Cell.CELL_TYPE_FORMULA)
                                    {
                                        // Formula cells stop the import here as well.
                                        throw new Exception("导入暂时不支持包含“Excel公式单元格”的数据。");
                                    }
					        		else if (row.getCell(i).getCellType() == Cell.CELL_TYPE_BLANK)
					        		{
					        			celltxt = "";
					        		}
					        		else if (row.getCell(i).getCellType() == Cell.CELL_TYPE_BOOLEAN)
					        		{
					        			celltxt = String.valueOf(row.getCell(i).getBooleanCellValue()) ;
					        		}
                                }
                                // The value is converted and assigned the same way as in the .xls
                                // path.
                                setFielValue(field, tObject, celltxt, NullNumberToZero);
                            }
                        }
				        
				        objlist.add(tObject);
		                rowi = rowi+1;
			        }
			        workbook.close();
                    return objlist;   		
                }
                catch (Exception ex) {
            		// Any failure in the .xlsx path closes the workbook and is rethrown with its
            		// message only.
            		workbook.close();
					throw new Exception(ex.getMessage());
				}                
            }
            catch (Exception exv) {
            	 // The same message test as in the .xls path decides whether to retry the upload
            	 // through XMLToClass.
            	 if(exv.getMessage().indexOf("Your file appears not to be a valid OLE") >= 0)
            	 {
            		 return XMLToClass(request, excelFileName, sheetName, className, fields);            		 
            	 }   
            	 
					throw new Exception(exv.getMessage());
			}            
        }
        
        return objlist;
	}
    
	/**  
	 * 方法说明：将xml形式的excel文件导入，以sheetName获得表单，找不到时抛出异常   
	 *@param request
	 *@param excelFileName
	 *@param sheetName
	 *@param className
	 *@param fields
	 *@return
	 *@throws Exception 
	 */
	public List<Object> XMLToClass(HttpServletRequest request, String excelFileName, String sheetName,
			String className, HashMap<String, Object> fields) throws Exception {
		// Passes true for NullNumberToZero, matching the five-argument ExcelToClass.
		return XMLToClass(request, excelFileName, sheetName, className, fields, true);
	}
	
	/**  
	 * 方法说明：将xml形式的excel文件导入，以sheetName获得表单，找不到时抛出异常   
	 *@param request
	 *@param excelFileName
	 *@param sheetName
	 *@param className
	 *@param fields
	 *@param NullNumberToZero
	 *@return
	 *@throws Exception 
	 */
	public List<Object> XMLToClass(HttpServletRequest request, String excelFileName, String sheetName,
			String className, HashMap<String, Object> fields, Boolean NullNumberToZero) throws Exception {

	        MultipartHttpServletRequest multipartRequest = ((MultipartHttpServletRequest) request);
	        MultipartFile excelFile = multipartRequest.getFile(excelFileName);
		
	        // SAXReader builds the whole XML document in memory.
	        SAXReader reader = new SAXReader();
	        //禁止DOCTYPE声明，防止解析上传文件时加载外部实体
	        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        // With DOCTYPE declarations refused, a document containing one fails here with a parse
	        // exception instead of being read.
	        Document document = reader.read(excelFile.getInputStream());
	        Element root = document.getRootElement();
			List<Object> objlist = new ArrayList<Object>();
			
	        // Each Worksheet child of the root is one sheet, identified by its Name attribute.
	        List nodes = root.elements("Worksheet");

	        Boolean hasSheet = false;
	        String fRowCellvalue = "";
	        for (Iterator it = nodes.iterator(); it.hasNext();) {
	            Element elm = (Element) it.next();
	            // Sheets are matched by exact name, and there is no fallback to the first sheet.
	            // If several worksheets share the name, each is read and all their rows go into
	            // the same list.
	            if (elm.attribute("Name").getText().equals(sheetName)) {

	    			// rowi restarts at 0 for each matching worksheet, so each one must begin with
	    			// its own header row.
	    			int rowi = 0;

                    Class<?> ownerClass = Class.forName(className);
                    
                    //需要导入表中哪些列的名称
					List<String> clumns = new ArrayList<String>(); 
	            	
                    // Rows are taken in document order from the worksheet's Table element.
                    List Rows = elm.element("Table").elements( "Row" );
                    for (Iterator itt = Rows.iterator(); itt.hasNext(); ) {
                        Element row = (Element)itt.next();
                        if (rowi == 0) 
                        {
                        	// Header cells are counted by element order; any Index attribute on a
                        	// header cell is not consulted here.
                        	Iterator cl = row.elements( "Cell" ).iterator();
                        	while (cl.hasNext())
                        	{
                        		Element col = (Element)cl.next();
                        		
	                        	// Same bracket rule as the spreadsheet paths: "数量(件)" becomes
	                        	// "数量". Header text is not checked for type, since XML cell text
	                        	// is always a string.
	                        	if(col.getStringValue().indexOf("(") > 0)
	                        	{
	                        		fRowCellvalue = col.getStringValue().substring(0, col.getStringValue().indexOf("(")).trim();
	                        	}
	                        	else if(col.getStringValue().indexOf("（") > 0)
	                        	{
	                        		fRowCellvalue = col.getStringValue().substring(0, col.getStringValue().indexOf("（")).trim();
	                        	}
	                        	else
	                        	{
	                        		fRowCellvalue = col.getStringValue().trim();
	                        	}
	                            
	                        	
	                            // An empty header cell gives "", which must itself be a key of
	                            // fields or the import stops.
	                            if(fields.get(fRowCellvalue) == null)
	                            {
	                            	throw new Exception("【" + fRowCellvalue + "】不是标准导入模板的列名.");
	                            }
	                            else
	                            {
	                            	clumns.add(fRowCellvalue);
	                            }
	                        }
                            rowi = rowi+1;
	                        continue;
                        }
                        
                        // One object for every Row after the header, even a Row with no Cell
                        // elements.
                        Object tObject = ownerClass.newInstance();
                        String celltxt = "";
                        // Cells are mapped by their position in the row, following the Index
                        // attribute that marks a cell after omitted ones. A data row must not have
                        // more Cell elements than the header row.
                        int f = 0;
                    	Iterator cl = row.elements( "Cell" ).iterator();
                    	while (cl.hasNext())
                    	{
                    		Element col = (Element)cl.next();
                        	
                    		// Index is 1-based in the file, so Index="4" sets f to 3, the fourth
                    		// header. For example, cells with no Index, then Index="4", fill
                    		// columns 0 and 3 and skip 1 and 2.
                    		if (col.attribute("Index") != null)
                    			f = Integer.parseInt(col.attribute("Index").getText()) - 1;
                    		Field field;
                    		try
                    		{
                    			// No null check is needed here, since clumns only holds header
                    			// names that were keys of fields.
                    			field = ownerClass.getDeclaredField(fields.get(clumns.get(f)).toString());
                    		}
                    		catch (Exception ex) {
                    			field = ownerClass.getSuperclass().getDeclaredField(fields.get(clumns.get(f)).toString());
                    		}
                    		field.setAccessible(true);                                
		        		
                    		celltxt = "";
					        		
                    		// getStringValue joins all text inside the Cell, including the text of
                    		// its Data child.
                    		celltxt =col.getStringValue();
                    		
                    		// Numeric normalisation applies only when the Data child's Type is
                    		// "Number". Other types, such as String or DateTime, are passed on as
                    		// raw text.
                    		if(col.element("Data") != null && col.element("Data").attribute("Type").getText().equals("Number"))
                    		{
                    			Double dob = Double.valueOf(celltxt);
                    			String intStr = celltxt;
                    			
                    			//如果不是小数, 则转换成整数形式，不带小数点
                    			if (intStr.indexOf(".") > 0)
                    				intStr = intStr.substring(0, intStr.indexOf("."));
            					
            					// Number text with E notation is expanded through BigDecimal.
            					// Whole values without a fractional part lose their decimal, as in
            					// the spreadsheet paths.
            					if (celltxt.indexOf("E") > 0)
            					{
            						celltxt = BigDecimal.valueOf(dob).toPlainString();
            					}
            					else
            					{
            						if (dob.equals(new Double(intStr)))
            						{
            							celltxt = intStr;
            						}
            					}
                    		}
					        		
					        
                    		setFielValue(field, tObject, celltxt, NullNumberToZero);
					        
                    		// Advancing f after each cell means a cell without Index takes the
                    		// column right after the previous one.
                    		f = f+1;
                    	}
				        
                    	objlist.add(tObject);
                    	rowi = rowi+1;
                    }
                    // hasSheet becomes true after any matching worksheet, even one with no rows.
                    hasSheet = true;
	            }
	        }
	        
	        // The import fails when no worksheet carries the requested name.
	        if (!hasSheet)
             	throw new Exception("找不到标准导入模板的【" + sheetName + "】工作表.");
	        
	        return objlist;                    
	}
	
	//为字段设值
	private void setFielValue(Field field, Object tObject, String value, Boolean NullNumberToZero)  throws Exception {
		
        // The type is matched by Class.toString text, so only the boxed types named here are
        // handled. A primitive field such as int reports "int" and is left unchanged, as is any
        // other type.
        if (field.getType().toString().equals("class java.lang.String")) {
        	// Strings are stored as given, including the empty string.
        	field.set(tObject, value);
        }
        else if (field.getType().toString().equals("class java.lang.Boolean")) {
			// Boolean.valueOf returns true only for "true" in any case. So "0", "1", "yes" and
			// empty text all give false.
			if (value.equals(""))
			{
				value = "0";
			}
			
			field.set(tObject, Boolean.valueOf(value));
        }
        else if (field.getType().toString().equals("class java.lang.Byte")) {
			// Empty text gives zero when NullNumberToZero is true and null when it is false.
			// Non-empty text must parse as a Byte, so "12.5" or "300" throws and aborts the
			// import.
			if (value.equals("") && NullNumberToZero)
			{
				value = "0";
			}
			
			if (value.equals("") && !NullNumberToZero)
			{
				field.set(tObject, null);
			}
			else
			{
				field.set(tObject, Byte.valueOf(value));
			}
        }
        else if (field.getType().toString().equals("class java.lang.Long")) {
			// Same empty-text rule as Byte. Long.valueOf rejects fractional text such as "12.5".
			if (value.equals("") && NullNumberToZero)
			{
				value = "0";
			}

			if (value.equals("") && !NullNumberToZero)
			{
				field.set(tObject, null);
			}
			else
			{
				field.set(tObject, Long.valueOf(value));
			}
        }
        else if (field.getType().toString().equals("class java.lang.Integer")) {
			// Same empty-text rule. Whole numeric cells arrive as "12" after normalisation, which
			// Integer.valueOf accepts, while "12.5" throws.
			if (value.equals("") && NullNumberToZero)
			{
				value = "0";
			}
			
			if (value.equals("") && !NullNumberToZero)
			{
				field.set(tObject, null);
			}
			else
			{
				field.set(tObject, Integer.valueOf(value));
			}
        }
        else if (field.getType().toString().equals("class java.math.BigDecimal")) {
			// Same empty-text rule. BigDecimal accepts fractional and plain expanded forms, so
			// "12.5" and "12345678901" both parse.
			if (value.equals("") && NullNumberToZero)
			{
				value = "0";
			}

			if (value.equals("") && !NullNumberToZero)
			{
				field.set(tObject, null);
			}
			else
			{
				field.set(tObject, new BigDecimal(value));
			}
        }
        else if (field.getType().toString().equals("class java.util.Date") && !value.equals("")) {
        	Date date = new Date();
        	// Text with '/', '-' or a space after its first character is treated as a written
        	// date. Dashes become slashes so that the deprecated Date(String) parser reads a Y-M-D
        	// form as Y/M/D.
        	if (value.indexOf("/") > 0 || value.indexOf("-") > 0 || value.indexOf(" ") > 0)
        	{
        		date = new Date(value.replace("-", "/"));
        	}
        	else
        	{
        		// Any other text is read as an Excel serial day number. This is how a date cell
        		// normalised to digits becomes a java.util.Date, and how "-5" is handled, since
        		// its dash is at position 0.
        		date = HSSFDateUtil.getJavaDate(new Double(value));
        	}
        	field.set(tObject, date);
        }
	}

	/**
	 * Rewrites the colour and size header cells on the "库存信息" sheet of a template workbook stored
	 * under the web root's doc folder. It skips the write when both cells already hold the given
	 * values. Every failure is swallowed, so callers cannot tell whether the file changed.
	 */
	public void changeStoreExcelModel(HttpServletRequest request, String color, String size) {
		
        // getRealPath("/") gives the web application's root directory on disk.
        String filePath = request.getSession().getServletContext().getRealPath("/");
        
        //是否以“\”结尾
        if (!filePath.endsWith(File.separator))
        {
        	if (filePath.endsWith("/"))
        	{
        		// Replaces every "/" in the path with the separator, not only the trailing one.
        		filePath = filePath.replace("/", File.separator);
        	}
        	else
        	{
        		filePath = filePath + File.separator;
        	}
        }
        // Templates are expected in the doc folder directly under the web root.
        filePath = filePath + "doc" + File.separator;
        
        // idx shifts the header columns being edited: colour and size are at zero-based columns 3
        // and 4 by default, or 1 and 2 when idx is 0.
        int idx = 2;
        
        String filename = "商品及其库存条码导入模板.xls";
        
        // This needs a WUser stored under the session attribute "user". Usertype 3 switches to the
        // alternate template file and column positions.
        WUser aUser = (WUser)request.getSession().getAttribute("user");
        if (aUser.getUsertype() == 3) 
        {
        	idx = 0;
        	filename = "商品及其库存条码导入模板1.xls";
		}
		
        // f is built before the existence check and is the file read below.
        File f = new File(filePath + filename);
        
        try {
            // The exception is caught right away, so a missing file only prints a stack trace. The
            // FileInputStream below then fails, and the outer catch ignores that.
            if (!f.exists()) {
                throw new Exception("找不到模板文件【" + filename + "】。");
            }
            // The file name is added to filePath only when the file exists, and that full path is
            // later used for writing.
            filePath = filePath + filename;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        try {
            //创建文件读取对象
        	FileInputStream br = new FileInputStream(f);
            // The workbook is loaded completely into memory, so the input stream can be closed
            // before the same file is written back.
            HSSFWorkbook workbook = new HSSFWorkbook(br);
            br.close();           

            try {
                // Only the "库存信息" sheet is edited. Its first row must contain the colour and size
                // cells.
                HSSFSheet sheet = workbook.getSheet("库存信息");

                if (sheet == null) {
                	workbook.close();	
                    throw new Exception("找不到标准导入模板的【库存信息】工作表。");
                }
                
                //判断是否需修改模板, 否则退出
                if(sheet.getRow(0).getCell(1 + idx).getStringCellValue().equals(color) 
                		&& sheet.getRow(0).getCell(2 + idx).getStringCellValue().equals(size))
                {
                    // Both cells already match, so the method returns without touching the file.
                    workbook.close();	
                	return;
                }
                
                //更新模板中的颜色尺码
                sheet.getRow(0).getCell(1 + idx).setCellValue(color);
                // Both new values are written into row 0 before anything is saved, so the file
                // gets both changes together.
                sheet.getRow(0).getCell(2 + idx).setCellValue(size);
                
                
                // The template is overwritten in place, and the finally block closes the stream
                // even when write throws.
                FileOutputStream fileOut = new FileOutputStream(filePath);
                try {
                   //写入字节流
                   workbook.write(fileOut);
                   
				} finally {
					fileOut.close();
				}
                
                // After a successful write the workbook is closed normally.
                workbook.close();
			} catch (Exception ex) {
				// Any failure after loading, including a missing sheet or cell, closes the
				// workbook and is otherwise ignored.
				workbook.close();
			}
        }
        catch (Exception exx) {
        	//模板更新失败时忽略
        }
	}

}
