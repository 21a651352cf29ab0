/*
 * Saves member photo remarks and photo detail rows, and converts images between files and Base64
 * text. saveremark updates the member's WVipphoto row, or inserts it when the update touched
 * nothing. It then walks a JSON array, inserting or updating one WVipphotodtl per entry, all
 * inside one transaction. GenerateImage decodes Base64 into a .png under a directory taken from
 * config rows of kind "14", falling back to the web application's own directory, and returns the
 * matching URL or null. The static helpers do similar conversions on fixed or given paths without
 * touching the database.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WVipphotoMapper;
import com.telmedor.ws.data.dao.WVipphotodtlMapper;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WVipphoto;
import com.telmedor.ws.data.entity.WVipphotoExample;
import com.telmedor.ws.data.entity.WVipphotodtl;
import com.telmedor.ws.service.IWVipPhotoService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.Base64;

/**
 * 会员相片
 */
@Service("WVipPhotoService")
public class WVipPhotoService implements IWVipPhotoService{

	/**
	 * Injected mappers: the first two serve saveremark, and wConfigMapper is read only by
	 * GenerateImage to look up paths and URLs.
	 */
	@Autowired
	WVipphotoMapper wVipphotoMapper ;
	@Autowired
	WVipphotodtlMapper wVipphotodtlMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	
	
	@Override
	public int countByExample(WVipphotoExample example) {
		return wVipphotoMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String vipid) {
		return wVipphotoMapper.deleteByPrimaryKey(vipid);
	}

	@Override
	public int insert(WVipphoto wVipphoto) {
		return wVipphotoMapper.insert(wVipphoto) ;
	}

	@Override
	public int insertSelective(WVipphoto wVipphoto) {
		return wVipphotoMapper.insertSelective(wVipphoto) ;
	}

	@Override
	public List<WVipphoto> selectByExample(WVipphotoExample example) {
		return wVipphotoMapper.selectByExample(example);
	}

	@Override
	public WVipphoto selectByPrimaryKey(String vipid) {
		return wVipphotoMapper.selectByPrimaryKey(vipid);
	}

	@Override
	public int updateByPrimaryKeySelective(WVipphoto wVipphoto) {
		return wVipphotoMapper.updateByPrimaryKeySelective(wVipphoto) ;
	}

	@Override
	public int updateByPrimaryKey(WVipphoto wVipphoto) {
		return wVipphotoMapper.updateByPrimaryKey(wVipphoto);
	}

	/**
	 * rollbackFor=Exception rolls back on checked exceptions too, so a malformed photojson, a
	 * non-numeric indexid or photoid, or a failing insert also undoes the remark update. Expected
	 * shape: {"json":[{"photoid":"","indexid":"1","imgurl":"a.jpg"}]}.
	 */
	@Transactional(rollbackFor=Exception.class)
	@Override
	public void saveremark(String employeeid, String vipid,
			String remarkname, String remarkinfo, String photojson) {


		// Created once, so every detail row written in this call carries the same created time.
		Date date = new Date(); 
		
		WVipphoto wVipphoto  = new WVipphoto();
		wVipphoto.setVipid(vipid);
		wVipphoto.setPhotomemo(remarkname);
		wVipphoto.setPhotomemo1(remarkinfo);

		//更新或者插入相片备注信息
		
		int u = wVipphotoMapper.updateByPrimaryKeySelective(wVipphoto);
		// An update count below 1 means no WVipphoto row exists for this vipid yet, so the same
		// object is inserted instead.
		if( u < 1){
			wVipphotoMapper.insertSelective(wVipphoto);
		}
		
		//逐张保存图片明细：有photoid则更新，否则新增
        JSONObject jsonObject = JSONObject.fromObject(photojson);
        // json-lib throws here when "json" is absent or not an array, which rolls the whole save
        // back.
        JSONArray jsonArray = jsonObject.getJSONArray("json");
        for(int i=0; i<jsonArray.size(); i++){
        	
        	JSONObject jsonobj = jsonArray.getJSONObject(i);
        	
        	// Each entry needs photoid, indexid and imgurl; a missing key yields null and toString
        	// throws. trim makes a whitespace-only photoid count as empty below.
        	String photoid = jsonobj.get("photoid").toString().trim();
        	String indexid = jsonobj.get("indexid").toString();
        	String imgurl = jsonobj.get("imgurl").toString();
        	
        	WVipphotodtl wVipphotodtl = new WVipphotodtl();
        	wVipphotodtl.setVipid(vipid);
        	
        	// Short.valueOf accepts only whole numbers from -32768 to 32767; anything else throws
        	// NumberFormatException and rolls back.
        	wVipphotodtl.setPhotoindex(Short.valueOf(indexid));
        	//imgurl 为默认图片 image/photo.jpg 时无效，不保存该地址
        	if(!("image/photo.jpg").equals(imgurl)){
        		wVipphotodtl.setPhotourl(imgurl);
        	}
        	
        	wVipphotodtl.setEmployeeid(employeeid);
        	wVipphotodtl.setCreated(date);
        	
        	// An empty photoid means a new photo, so the row is inserted. Otherwise, for example
        	// photoid "42", the existing row 42 is updated with this vipid, index, url, employee
        	// and time.
        	if( photoid==null || "".equals(photoid)  ){//为空 直接 插入
        		wVipphotodtlMapper.insertSelective(wVipphotodtl);
        	}else{//不为空  更新
        		wVipphotodtl.setPhotoid(Long.valueOf(photoid));
        		wVipphotodtlMapper.updateByPrimaryKeySelective(wVipphotodtl);
        	}
        	
        }
        
        
	}
	
	
	
	
	/**
	 * 读取文件或图片并转换为Base64字符串
	 * @param imgStr
	 * @return
	 */
	public String GetImageStr(String imgStr) {
        // Reads the whole file into a buffer sized by available() and returns it as MIME Base64,
        // which is broken into lines of at most 76 characters separated by CRLF.
        String  imgFile =imgStr;// 待处理的图片
        
        InputStream in = null;
        byte[] data = null;
    
        // 读取图片字节数组
        try {
            in = new FileInputStream(imgFile);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            // A missing or unreadable file surfaces to the caller as an unchecked RuntimeException
            // wrapping the IOException.
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 对字节数组Base64编码
        Base64.Encoder encoder = Base64.getMimeEncoder();
        return encoder.encodeToString(data);
    }
	
	
	/** 
     * 对字节数组字符串进行Base64解码并生成图片 
     * @param imgStr
     * @return
     */  
	public String GenerateImage(HttpServletRequest request ,String imgStr ,String configNo) {
		
		// Starts empty and becomes the returned public URL of the written image; any null return
		// below means no file URL is produced.
		String rootUrl = "";
		
        if (imgStr == null) { // 图像数据为空 
            return null;  
        }  
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // so output from GetImageStr decodes directly.
        Base64.Decoder decoder = Base64.getMimeDecoder();  
        try {  
            // Base64解码  
            byte[] b = decoder.decode(imgStr);  
            for (int i = 0; i < b.length; ++i) {  
                if (b[i] < 0) {// 调整异常数据  
                    b[i] += 256;  
                }  
            }  
            // 生成png图片，路径从配置表读取
            String  rootPath = "" ;
            String  leadPath = "" ;
            
            // Kind "14" config rows: configno "1" gives the root directory, "2" the root URL, and
            // the row whose configno equals configNo gives the lower-cased subfolder. Because "1"
            // and "2" are tested first, a configNo of "1" or "2" leaves leadPath empty, and the
            // method returns null.
            WConfigExample example = new WConfigExample() ;
            example.createCriteria().andKindEqualTo("14") ;
            List<WConfig> aConfiguration = wConfigMapper.selectByExample(example) ;
            for (int i = 0; i < aConfiguration.size(); i++) {
            	if (aConfiguration.get(i).getConfigno().equals("1")) {
            		rootPath = aConfiguration.get(i).getItemvalue();
            	}else if(aConfiguration.get(i).getConfigno().equals("2")){
                    rootUrl = aConfiguration.get(i).getItemvalue();
				}else if(aConfiguration.get(i).getConfigno().equals(configNo)){
					leadPath = aConfiguration.get(i).getItemvalue().toLowerCase();
				}
            }
            
            // With no configured root directory, the web application's real path on disk is used
            // instead.
            if ("".equals(rootPath)) {
            	//如果从配置读不出rootPath ，则从项目目录读取
            	rootPath = request.getSession().getServletContext().getRealPath("/");
            }
            // The root URL and the subfolder have no fallback, so lacking either config row ends
            // with null.
            if ("".equals(rootPath) || "".equals(rootUrl)  || "".equals(leadPath)) {
                return null;
            }
            File file = new File(rootPath);
            if (!file.exists()) {
            	//配置的根目录路径在机器上不存在的时候，则会选择项目所在的目录，并且访问路径也要做修改
            	rootPath = request.getSession().getServletContext().getRealPath("/");
            	rootUrl = request.getScheme()+"://"+request.getHeader("host")+request.getContextPath();
            }
            
            // Ensures a trailing separator. On Windows "D:/img/" becomes "D:\img\" because every
            // '/' is replaced, while "D:\img" gains a final "\".
            if (!rootPath.endsWith(File.separator)) {
                if (rootPath.endsWith("/")) {
                    rootPath = rootPath.replace("/", File.separator);
                }else{
                    rootPath = rootPath + File.separator;
                }
            }
            
            if (!rootUrl.endsWith("/")) {
                if (rootUrl.endsWith("\\")) {
                    rootUrl = rootUrl.replace("\\", "/");
                }else{
                    rootUrl = rootUrl + "/";
                }
            }
            

            file = new File(rootPath + leadPath);
            if (!file.exists()) {
                // mkdir creates only the last directory level; if its parent is missing it fails,
                // and the thrown Exception is caught below, returning null.
                if (!file.mkdir()) {
                    throw new Exception("系统文件路径设置错误！");
                }
            }
            
            
            // The name is the minute-level timestamp plus four digits cut from Math.random, e.g.
            // 0.73914… gives "7391"; names within one minute differ only by those digits.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
            String radaom = String.valueOf(Math.random());
            radaom = radaom.substring(2, 6);
            String fileName = dateFormat.format(new Date()) + String.valueOf(radaom);
            // The disk path uses File.separator, while the URL always uses '/', so both point at
            // the same file name.
            rootPath = rootPath + leadPath + File.separator + fileName + ".png";
            rootUrl = rootUrl + leadPath + "/" + fileName + ".png";
            
            
            // Closed in finally so the file handle is released even when the write fails.
            OutputStream out = new FileOutputStream(rootPath);
            try {
                out.write(b);
                out.flush();
            } finally {
                out.close();
            }
            
        } catch (Exception e) {  
        	e.printStackTrace();
        	return null;
        }
        
        // Returns the URL, not the disk path, so callers can serve the image over HTTP.
        return rootUrl;  
        
	} 
	/**
	 * Decodes MIME Base64 and writes the bytes to filePath, replacing any existing file; I/O
	 * errors propagate to the caller, and invalid Base64 throws IllegalArgumentException.
	 */
	public static void convertBase64DataToImage(String base64ImgData, String filePath) throws IOException{
        Base64.Decoder d = Base64.getMimeDecoder() ;
        byte[] bs = d.decode(base64ImgData) ;

        FileOutputStream os = new FileOutputStream(filePath) ;
        try {
            os.write(bs);
        } finally {
            os.close();
        }
}
	


    /**
     * 读取文件或图片并转换为Base64字符串
     * @return
     */
    public static String GetImageStr() {
        // Static variant that encodes one fixed image path; an IOException is only printed, not
        // rethrown.
        String imgFile = "D:/WEESEE/images/24.jpg";// 待处理的图片
        InputStream in = null;
        byte[] data = null;
    
        // 读取图片字节数组
        try {
            in = new FileInputStream(imgFile);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 对字节数组Base64编码
        Base64.Encoder encoder = Base64.getMimeEncoder();
        return encoder.encodeToString(data);
    }

    /** 
     * 对字节数组字符串进行Base64解码并生成图片 
     * @param imgStr
     * @return
     */  
    public static boolean GenerateImage(String imgStr) {  
        // Static variant that returns false for null input or on any exception, and true once the
        // bytes have been written to a fixed file path.
        if (imgStr == null) { // 图像数据为空 
            return false;  
        }  
        Base64.Decoder decoder = Base64.getMimeDecoder();  
        try {  
            // Base64解码  
            byte[] b = decoder.decode(imgStr);  
            for (int i = 0; i < b.length; ++i) {  
                if (b[i] < 0) {// 调整异常数据  
                    b[i] += 256;  
                }  
            }  
            // 生成png图片  
            String imgFilePath = "C:/Users/demo/Desktop/test22.png";// 新生成的图片  
            OutputStream out = new FileOutputStream(imgFilePath);  
            out.write(b);  
            out.flush();  
            out.close();  
            return true;  
        } catch (Exception e) {  
            return false;  
        }  
    }
}
