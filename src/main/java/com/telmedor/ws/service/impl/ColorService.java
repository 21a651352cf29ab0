/*
 * Manages color and size records through thin pass-throughs to the color mapper, a transactional
 * batch save for colors, spreadsheet imports for colors and sizes, and query helpers that wrap
 * mapper results in maps. Each import turns one workbook sheet into entities and resolves each
 * row's supplier number to a supplier id, reusing the last lookup while the number repeats. It
 * then inserts or updates each row by its trimmed code, checked against the existing rows loaded
 * before the loop. Row failures are gathered into one message string and do not stop the import.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.ColorMapper;
import com.telmedor.ws.data.dao.SizeMapper;
import com.telmedor.ws.data.dao.WSupplierMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.ColorExample;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WSupplierExample;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ColorService")
public class ColorService implements IColorService
{
	@Autowired
    ColorMapper colorMapper;
	@Autowired
	SizeMapper sizeMapper;
	/**
	 * Source of new primary keys, called once for each color or size that gets inserted.
	 */
	@Autowired
    ProcedureDao procedureDao;
    @Autowired
    ExcelFile excelFile;
    /**
     * Used only by the imports, to turn a sheet's supplier number into a supplier id.
     */
    @Autowired
    WSupplierMapper supplierMapper;
    
	@Override
	public int countByExample(ColorExample example)
	{
		return colorMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String colorid)
	{
		return colorMapper.deleteByPrimaryKey(colorid);
	}

	@Override
	public int insert(Color record)
	{
		return colorMapper.insert(record);
	}

	@Override
	public int insertSelective(Color record)
	{
		return colorMapper.insertSelective(record);
	}

	@Override
	public List<Color> selectByExample(ColorExample example)
	{
		return colorMapper.selectByExample(example);
	}

	@Override
	public Color selectByPrimaryKey(String colorid)
	{
		return colorMapper.selectByPrimaryKey(colorid);
	}

	@Override
	public int updateByPrimaryKeySelective(Color record)
	{
		return colorMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Color record)
	{
		return colorMapper.updateByPrimaryKey(record);
	}
	/**
	 * Runs as one transaction, so any exception rolls back every insert and update in the batch. A
	 * null or empty id means insert with a generated id; any other id means a selective update of
	 * that row.
	 */
	@Override
	@Transactional(rollbackFor=Exception.class)
	public void insertOrEdit(List<Color> colors) throws Exception {
	    try {
	        for(Color color : colors){
	            String id = color.getColorid();
	            // The name goes through Common.unescape before either write, so inserts and
	            // updates both store the converted value.
	            String colorname = Common.unescape(color.getColor());
	            color.setColor(colorname);
	            if(id == null || id.equals("")){
	                String id1 = procedureDao.generateTableID36(1);
	                color.setColorid(id1);
	                colorMapper.insertSelective(color);
	            }else{
	                color.setColorid(id);
	                colorMapper.updateByPrimaryKeySelective(color);
	            }
	        }
	    }catch (Exception e) {
            throw e;
        }
	}

    @SuppressWarnings("unchecked")
    @Override
    public String inpuColor(HttpServletRequest request, String excelFileName) throws Exception{
        // Maps the sheet's column headers (color code, color name, supplier number) to entity
        // fields; the supplier number is held in helpcode until it is resolved.
        HashMap<String,Object> fieldMap = new HashMap<>();
        fieldMap.put("颜色编码", "no");
        fieldMap.put("颜色名称", "color");
        fieldMap.put("供应商编号", "helpcode");
        String msg = "";
        String resultmsg = "";
        // Message row counter: the first converted row is 1, and it advances on every row, whether
        // the row is skipped or saved.
        int rowid = 1;
        // Existing colors are read once, before the loop, and SavColor matches codes against this
        // list.
        List<Color> colors = colorMapper.selectByExample(null);
        // 获取上一条供应商编号
        String Supplierno = "";
        // 供应商ID
        Integer supplierid = 0;
        List<Object> colorobj = excelFile.ExcelToClass(request, excelFileName, "颜色信息", "com.telmedor.ws.data.entity.Color",fieldMap);
        for (Object object : colorobj)
        {
            Color color = (Color)object;
            // 判断是否存在供应商编号
            if(color.getHelpcode() != null && !color.getHelpcode().equals("")){
                // Suppliers are queried only when the code differs, ignoring case, from the last
                // matched code. For example, rows S01, s01, S01 cost one lookup.
                if(!Supplierno.toLowerCase().equals(color.getHelpcode().toLowerCase())){
                    WSupplierExample example = new WSupplierExample();
                    example.createCriteria().andSuppliernoEqualTo(color.getHelpcode().trim());
                    List<WSupplier> supplier = supplierMapper.selectByExample(example);
                    // The first matching supplier is used. An unknown code records a message and
                    // skips the row without saving it.
                    if(supplier.size() > 0){
                        supplierid = supplier.get(0).getSupplierid();
                        Supplierno = color.getHelpcode().trim();
                    }else{
                        resultmsg = buildmsg(resultmsg, "因供应商编号[" + color.getHelpcode() + "]错误未导入，", rowid);
                        rowid++;
                        continue;
                    }
                }
                // helpcode is cleared so the supplier number is not stored as the color's help
                // code.
                color.setHelpcode("");
            }
            // A row with no supplier number keeps the id of the last resolved supplier, or 0 if
            // none has been resolved yet.
            color.setSupplierid(supplierid);
            // SavColor catches its own exceptions, so a failed save becomes a row message and the
            // loop goes on.
            msg = SavColor(color,colors);
            if(!msg.equals("")){
                resultmsg = buildmsg(resultmsg, msg, rowid);
            }
            rowid++;
        }
        return resultmsg;
    }

    /**
     * Adds one numbered entry per message, separated by <br/>, while the text is under 300
     * characters. After that, a single ellipsis line is added once and later messages are dropped.
     * For example, rowid 3 with msg X on empty text gives 第3行：X；.
     */
    private String buildmsg(String  resultmsg,String msg,Integer rowid){
        if(resultmsg.length() < 300){
            if(!resultmsg.equals("")){
                resultmsg += "<br/>";
            }
            resultmsg += "第" + String.valueOf(rowid) + "行：" + msg + "；";
        }else if(!resultmsg.endsWith("……")){
            resultmsg += "<br/>……";
        }
        return resultmsg; 
    }

    @SuppressWarnings("unchecked")
    @Override
    public String inpuSize(HttpServletRequest request, String excelFileName) throws Exception {
        HashMap<String,Object> fieldMap = new HashMap<>();
        fieldMap.put("尺码编码", "no");
        fieldMap.put("尺码名称", "size");
        fieldMap.put("供应商编号", "memo");
        String msg = "";
        String resultmsg = "";
        int rowid = 1;
        // 获取上一条供应商编号
        String Supplierno = "";
        // 供应商ID
        Integer supplierid = 0;
        List<Size> sizes = sizeMapper.selectByExample(null);
        List<Object> sizeobj = excelFile.ExcelToClass(request, excelFileName, "尺码信息", "com.telmedor.ws.data.entity.Size",fieldMap);
        for (Object object : sizeobj)
        {
            Size size = (Size)object;
            // 判断是否存在供应商编号
            if(size.getMemo() != null && !size.getMemo().equals("")){
                if(!Supplierno.toLowerCase().equals(size.getMemo().toLowerCase())){
                    WSupplierExample example = new WSupplierExample();
                    example.createCriteria().andSuppliernoEqualTo(size.getMemo().trim());
                    List<WSupplier> supplier = supplierMapper.selectByExample(example);
                    if(supplier.size() > 0){
                        supplierid = supplier.get(0).getSupplierid();
                        Supplierno = size.getMemo().trim();
                    }else{
                        resultmsg = buildmsg(resultmsg, "因供应商编号[" + size.getMemo() + "]错误未导入，", rowid);
                        rowid++;
                        continue;
                    }
                }
                size.setMemo("");
            }
            size.setSupplierid(supplierid);
            msg = SavSize(size,sizes);
            if(!msg.equals("")){
                resultmsg = buildmsg(resultmsg, msg, rowid);
            }
            rowid++;
        }
        return resultmsg;
    }

    /**
     * The first existing color whose trimmed code equals the row's trimmed code gets a selective
     * update under that color's id. Otherwise a new id is generated and the color is inserted with
     * useflag true. Any exception, including a null code, is returned as a failure message naming
     * the color.
     */
    private String SavColor(Color color,List<Color> colors){
        try{
            for(Color cl:colors){
                if(color.getNo().trim().equals(cl.getNo().trim())){
                    color.setColorid(cl.getColorid());
                    colorMapper.updateByPrimaryKeySelective(color);
                    return "";
                }
            }
            String colorid = procedureDao.generateTableID36(1);
            color.setColorid(colorid);
            color.setUseflag(true);
            // A full insert is used here, while SavSize inserts selectively.
            colorMapper.insert(color);
            return "";
        }catch (Exception e) {
            return "颜色“" + color.getColor().trim() + "”保存失败";
        }
    }
    
    /**
     * Size version of SavColor: it matches on the trimmed code, updates selectively, and inserts
     * selectively with useflag true.
     */
    private String SavSize(Size size,List<Size> sizes){
        try{
            for(Size cl:sizes){
                if(size.getNo().trim().equals(cl.getNo().trim())){
                    size.setSizeid(cl.getSizeid());
                    sizeMapper.updateByPrimaryKeySelective(size);
                    return "";
                }
            }
            String sizeid = procedureDao.generateTableID36(1);
            size.setSizeid(sizeid);
            size.setUseflag(true);
            sizeMapper.insertSelective(size);
            return "";
        }catch (Exception e) {
            return "尺码“" + size.getSize().trim() + "”保存失败";
        }
    }

    @Override
    public HashMap<String, Object> colorlist(String conditions, int pageno,int pagesize) {
        PagingView pv = new PagingView(pageno);
        pv.setPageSize(pagesize);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("conditions", conditions);
        map.put("page", pv);
        List<LinkedHashMap<String, Object>> colors = colorMapper.colorlist(map);
        // The parameter map is cleared and reused as the result, so it holds only the rows and the
        // page.
        map.clear();
        map.put("colors", colors);
        map.put("page", pv);
        return map;
    }

    @Override
    public HashMap<String, Object> colorlist(String conditions) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("conditions", conditions);
        List<LinkedHashMap<String, Object>> colors = colorMapper.colorlist(map);
        map.clear();
        map.put("colors", colors);
        return map;
    }

    @Override
    public HashMap<String, Object> sizelist(String conditions, int pageno,int pagesize) {
        PagingView pv = new PagingView(pageno);
        pv.setPageSize(pagesize);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("conditions", conditions);
        map.put("page", pv);
        // Size rows come from the color mapper's sizelist query.
        List<LinkedHashMap<String, Object>> sizes = colorMapper.sizelist(map);
        map.clear();
        map.put("sizes", sizes);
        map.put("page", pv);
        return map;
    }

    @Override
    public List<LinkedHashMap<String, Object>> getcolorlist(String conditions) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("conditions", conditions);
        return colorMapper.colorlist(map);
    }

}
