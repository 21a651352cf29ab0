/*
 * Stores images sent in multipart requests into a server folder and returns their public URLs. It
 * also lists and deletes those stored images and helps with format conversion, EXIF-based rotation
 * and thumbnails. Each public entry point first loads configuration rows of one kind through the
 * injected config service. Config number "1" gives the disk root, "2" the URL root, and the
 * caller's configNo the subfolder; both roots are then normalized before files are touched. upload
 * writes each file's original name into a user-defined file attribute, and getImageist reads it
 * back as the display name. upload3 decodes the image, rotates it by its EXIF orientation through
 * rotateImage and toBufferedImage, and writes a thumbnail.
 */
package com.telmedor.ws.util;

import com.alibaba.fastjson.JSON;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.service.IWConfigService;
import com.mortennobel.imagescaling.DimensionConstrain;
import com.mortennobel.imagescaling.ResampleOp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.swing.ImageIcon;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Spring service bean named "fileUpload"; apart from the injected config service, every method
 * keeps its data in local variables.
 */
@Service("fileUpload")
public class FileUpload {
	
	//注入配置service
	@Autowired
	private IWConfigService configService;
	
	/**
	 * Extension names without the dot, compared in lower case by isImageExtension.
	 */
	public static final String JPG="jpg";
	
	public static final String GIF="gif";
	
	public static final String PNG="png";
	
	public static final String BMP="bmp";
	
	public static final String JPEG="jpeg";
	
	/**
	 * 
	 * bmp、gif、jpg转换成PNG
	 * 
	 * **/
	public String Conversion(String inputFormat, String outputFormat,String src) {
		// src is a path prefix to which each format name is appended directly, so callers pass a
		// path ending in the dot; e.g. src "/up/a." with "jpg","png" reads /up/a.jpg and writes
		// /up/a.png.
		try {
			
			File input = new File(src + inputFormat); // 图片文件
			
			BufferedImage bim = ImageIO.read(input);
			
			 File output = new File(src + outputFormat); // 生成文件
			
			 // outputFormat is used both as the file suffix and as the ImageIO writer format name.
			 ImageIO.write(bim, outputFormat, output);
			
			return output.getPath();
		} catch (IOException e) {
			// On an I/O failure the stack trace is printed and null is returned instead of a path.
			e.printStackTrace();
			
			return null;
		}
	}

	/**
    * 文件上传，作出缩略图片
    **/
	public String upload3(HttpServletRequest request, String fullFileName,String configNo, Boolean scale) throws Exception {
		// The request must be multipart, otherwise this cast throws ClassCastException.
		MultipartHttpServletRequest multipartRequest=(MultipartHttpServletRequest)request;
		
		MultipartFile imgFile = multipartRequest.getFile(fullFileName);
		
	    String extenedName=imgFile.getOriginalFilename();
				
		// An empty original name means no file was chosen for this field, and the method returns
		// "" without writing anything.
		if(extenedName.equals(""))
		{
			return "";
		}
		
		// The extension keeps its dot, e.g. "a.b.JPG" gives ".JPG"; a name whose only dot is the
		// first character, such as ".png", gets an empty extension.
		int dotIndex = extenedName.lastIndexOf(".");
		
		if (dotIndex > 0){
			extenedName = extenedName.substring(dotIndex);
		}
		else{
			extenedName = "";
		}
		
		String rootPath="";
		String rootUrl="";
		String leadPath="";
		
		// Routes the config query to the "dataSource" key; the same key is set again before
		// returning.
		MultipleDataSource.setDataSourceKey("dataSource");
		WConfigExample example=new WConfigExample();
		WConfigExample.Criteria criter=example.createCriteria();
		criter.andKindEqualTo("14");
		List<WConfig> aConfiguration=configService.selectByExample(example);
		
		//记载配置数据
		for (int i = 0; i < aConfiguration.size(); i++) {
			if(aConfiguration.get(i).getConfigno().equals("1")){
				rootPath=aConfiguration.get(i).getItemvalue();
			}else if(aConfiguration.get(i).getConfigno().equals("2")){
				rootUrl=aConfiguration.get(i).getItemvalue();
			}else if(aConfiguration.get(i).getConfigno().equals(configNo)){
				leadPath=aConfiguration.get(i).getItemvalue().toLowerCase();
			}
		}
		// After the loop the subfolder is fixed to "chatimg", whatever row configNo matched.
		leadPath="chatimg";
		if("".equals(rootPath))
		{
			// With no configured disk root, the web application's real root path is used.
			rootPath=request.getSession().getServletContext().getRealPath("/");
		}
		
		// A missing URL root still makes the method return null, even when a disk root was found.
		if("".equals(rootPath)||"".equals(rootUrl)||"".equals(leadPath))
		{
			return null;
		}
		
		//判段配置文件上传路径，实际是否存在
		File file =new File(rootPath);
		if  (!file.exists())
		{
			rootPath=request.getSession().getServletContext().getRealPath("/");
			rootUrl=request.getScheme()+"://"+request.getHeader("host")+request.getContextPath();
		}
		
		// Ensures a trailing separator; a root ending in "/" on a platform whose separator differs
		// has every "/" replaced.
		if(!rootPath.endsWith(File.separator))
		{
			if(rootPath.endsWith("/"))
			{
				rootPath=rootPath.replace("/", File.separator);
			}
			else
			{
				rootPath+=File.separator;
			}
		}
		
		if(!rootUrl.endsWith("/"))
		{
			if(rootUrl.endsWith("\\"))
			{
				rootUrl=rootUrl.replace("\\", "/");
			}
			else
			{
				rootUrl+="/";
			}
		}	
		
		
		//判段上传路径文件夹拉，是否存在
		file =new File(rootPath+leadPath);
		// mkdir creates only the last folder level, so the root must already exist; otherwise this
		// throws.
		if  (!file.exists()&&!file.mkdir())
		{
//			提示文件路径设置错误
			throw new Exception("系统文件路径设置错误！");
		}
		
	    // The file name is the current minute plus four digits of Math.random's fraction, e.g.
	    // 0.48213… gives "4821".
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");  
	    String radaom = String.valueOf(Math.random());
	    radaom = radaom.substring(2,6);
	    String fileName = dateFormat.format(new Date()) + String.valueOf(radaom);
		
	    /**缩略图**/
		String minpath=rootPath+leadPath+File.separator+fileName+"_min.jpg";
		/**原图**/
		rootPath =rootPath+leadPath+File.separator+fileName+extenedName;
	
		// This URL for the original file is what the method returns in both branches.
		rootUrl=rootUrl+leadPath+"/"+fileName+extenedName;
		
		if(scale)
		{
			// Turns the extension into an ImageIO format name; "jpg" in any case becomes "JPEG".
			extenedName=extenedName.replace(".", "");
			if(extenedName.toLowerCase().equals("jpg")){
				extenedName="JPEG";
			}
	//读取原始图片 
	    		BufferedImage old_img = null;
	    		if (extenedName.equals(".gif")) {
	    			old_img = ImageIO.read(imgFile.getInputStream());
	    		}else{
	    			// Non-GIF bytes are decoded through the AWT Toolkit and then copied into a
	    			// BufferedImage.
	    			byte[] buf = imgFile.getBytes();
	    			Image img = Toolkit.getDefaultToolkit().createImage(buf, 0, buf.length);
	    			old_img = toBufferedImage(img);
	    		}
	    		
	    		File f1 =new File(rootPath);
	    		// The raw upload is saved before rotating, because rotateImage reads the EXIF
	    		// orientation from this file on disk.
	    		imgFile.transferTo(f1);
	    		
	    		
	//获得旋转后的图片 
	    		BufferedImage new_img=null;
			//设置上传文件的目录  
			String newrootPath="";
			//新建一个文件对象
			File uploadFile = new File(rootPath);
			File tempuploadFile=null;
			//读取旋转角度所用的文件
			File temp=null;
			//获取文件的后缀名
			String type = rootPath.substring(rootPath.lastIndexOf(".") + 1);
			// For jpg and jpeg uploads a PNG copy is also written beside the saved file through
			// Conversion; the orientation is still read from the saved original.
			if (type.equalsIgnoreCase("jpg")) {
				newrootPath = rootPath.substring(0,rootPath.lastIndexOf(".") + 1);
		        Conversion("jpg", "png", newrootPath);
		        File f2 = new File(rootPath);
		        temp=f2;
		        uploadFile = new File(rootPath);
				tempuploadFile=uploadFile;
				new_img = rotateImage(old_img, rootPath, imgFile, f2);
			}else if(type.equalsIgnoreCase("jpeg")) {
				newrootPath = rootPath.substring(0,rootPath.lastIndexOf(".") + 1);
		        Conversion("jpeg", "png",newrootPath);
		        File f3 = new File(rootPath);
		        temp=f3;
		        uploadFile = new File(rootPath);
				tempuploadFile=uploadFile;
				new_img = rotateImage(old_img, rootPath, imgFile, f3);
			}else {
				tempuploadFile=uploadFile;
				new_img = rotateImage(old_img, rootPath, imgFile,f1);
				temp=f1;
			}
			
		        // The rotated image overwrites the saved original, encoded with the format name
		        // derived above.
		        ImageIO.write(new_img, extenedName, tempuploadFile);
		  		
	//开始读取并生成缩略图
	            try {
			//获得缩略图 
				BufferedImage new_mini_img = rotateImage(old_img, minpath, imgFile,temp);
	               
			//宽度大于320时缩放为320x320
			if (new_mini_img.getWidth() > 320) {
				new_mini_img=toBufferedImage(new_img.getScaledInstance(320, 320, Image.SCALE_SMOOTH));
			}
			     
			uploadFile=new File(minpath);
			//写入文件 
			ImageIO.write(new_mini_img, extenedName, uploadFile);
			} catch (Exception e) {
				// Thumbnail failures are only printed, so the upload still returns its URL.
				e.printStackTrace();
	 		}
		}
		else
		{
			//新建一个文件对象
			File uploadFile = new File(rootPath);
			//设置上传文件
			FileCopyUtils.copy(imgFile.getBytes(), uploadFile);
		}
		/**关键点**/
		/**转换数据源到默认配置，防止跟随其他以后统一回到设定好的数据库**/
		MultipleDataSource.setDataSourceKey("dataSource");
		
		return rootUrl;
	}
    /**
   * 检测图像角度并旋转图像
   * @param old_img
   * @param minpath
   * @param imgFile
   * @param f1 读取角度信息的文件
   * @return
   * @throws Exception
   */
    public BufferedImage rotateImage(BufferedImage old_img,String minpath,MultipartFile imgFile,File f1) throws Exception {
	    	
        //对原图片重新调整角度
        int w = old_img.getWidth();
        // Width and height come from the decoded image, not from the file's metadata.
        int h = old_img.getHeight();
        
        // Starts from empty metadata, so a failed read finds no Orientation tag and the image is
        // copied unrotated.
        Metadata metadata = new Metadata(); 
        try (InputStream is = new FileInputStream(f1)) {
			//利用InputStream构建Metadata对象 
				metadata = ImageMetadataReader.readMetadata(is);
	        } catch (Exception e) {
	           e.printStackTrace();
	        } 
        //获得旋转角度
        String orientation="";
        // Scans every metadata directory; if several Orientation tags exist, the last one read
        // wins.
        for (Directory directory : metadata.getDirectories()) { 
            for (Tag tag : directory.getTags()) { 
                if (tag.getTagName().equals("Orientation")) {
                    orientation = tag.getDescription();
                    System.out.println(tag.getTagName()+"--"+tag.getDescription());
                }
            } 
        } 
        
        double xRot = (double) w / 2;
        double yRot = (double) h / 2;
        BufferedImage new_img;//目标图像
        Graphics2D g2d ;//目标图像的绘图对象
        AffineTransform origXform;//仿射变换(图像变换)
        AffineTransform newXform;
        if (orientation!= null && !"".equals(orientation)) {
            // The tag description is matched by substring; "90" is tested first, and neither "180"
            // nor "270" contains it.
            if (orientation.contains("90")) {
             // 旋转90°之后，宽是原来的高，高是原来的宽
                new_img = new BufferedImage(h, w, BufferedImage.TYPE_INT_BGR);
                        g2d= new_img.createGraphics();
                 origXform = g2d.getTransform();
                 newXform = (AffineTransform)(origXform.clone());
                //以较短边的一半为中心旋转
                 newXform.rotate(java.lang.Math.toRadians(90),w > h? h/2 :w/2,w > h? h/2 :w/2);
            } else if (orientation.contains("180")) {
             // 旋转180°之后，宽是原来的宽，高是原来的高
                new_img = new BufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
                g2d= new_img.createGraphics();
                 origXform = g2d.getTransform();
                 newXform = (AffineTransform)(origXform.clone());
                //以图像中心旋转
                 newXform.rotate(java.lang.Math.toRadians(180),xRot,yRot);
            }  else if (orientation.contains("270")) {
             // 旋转270°之后，宽是原来的高，高是原来的宽
            	new_img = new BufferedImage(h, w, BufferedImage.TYPE_INT_BGR);
                g2d= new_img.createGraphics();
                 origXform = g2d.getTransform();
                 newXform = (AffineTransform)(origXform.clone());
                //以宽度的一半为中心旋转
                 newXform.rotate(java.lang.Math.toRadians(270),xRot,xRot);
        
            }else {
            	// Descriptions naming none of the three angles get a zero-degree rotation, i.e. a
            	// plain copy.
            	new_img = new BufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
                g2d= new_img.createGraphics();
                 origXform = g2d.getTransform();
                 newXform = (AffineTransform)(origXform.clone());
                //以图像中心旋转
                 newXform.rotate(java.lang.Math.toRadians(0),xRot,yRot);
            }          
        }else {
				// With no orientation found, the image is drawn unchanged onto a w x h canvas.
				new_img = new BufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
			    g2d= new_img.createGraphics();
			     origXform = g2d.getTransform();
			     newXform = (AffineTransform)(origXform.clone());
		}
        g2d.setTransform(newXform);
        
        //画上旋转角度后的图像
        g2d.drawImage(old_img,0,0,null);
        // Restores the saved transform after drawing the image through the rotated one.
        g2d.setTransform(origXform);
		return new_img;
    }
	/**
	 * 文件上传，无缩略图。上传多个
	 * 返回的是图片地址
	 * @param fullFileName 表示完整的filepath,例如auditchatimg,采用request下的getFiles直接获取。
	 *                     例如 fullFileName = "uploadimg[0]",  fullFileName ="uploadimg[1]"
	 * @param configNo 配置文件的Kind=14的Configno。
	 * @param scale 是否添加缩略图的参数 true为添加，false为不添加
	 **/
	public String upload(HttpServletRequest request,String fullFileName,String configNo, Boolean scale) throws Exception {
		// Unlike upload3, this handles every file sent under the field name and keeps the
		// configured subfolder.
		MultipartHttpServletRequest multipartRequest=(MultipartHttpServletRequest)request;
		
		List<MultipartFile> files=multipartRequest.getFiles(fullFileName);
		List<String> urls = new ArrayList<>();
		
		WConfigExample example=new WConfigExample();
		WConfigExample.Criteria criter=example.createCriteria();
		criter.andKindEqualTo("14");
		List<WConfig> aConfiguration=configService.selectByExample(example);
		String rootPath="";
		String rootUrl="";
		String leadPath="";
		
		//记载配置数据
		for (int i = 0; i < aConfiguration.size(); i++) {
			if(aConfiguration.get(i).getConfigno().equals("1")){
				rootPath=aConfiguration.get(i).getItemvalue();
			}else if(aConfiguration.get(i).getConfigno().equals("2")){
				rootUrl=aConfiguration.get(i).getItemvalue();
			}else if(aConfiguration.get(i).getConfigno().equals(configNo)){
				leadPath=aConfiguration.get(i).getItemvalue().toLowerCase();
			}
		}
		
		if("".equals(rootPath))
		{
			rootPath=request.getSession().getServletContext().getRealPath("/");
		}
		
		// Null is returned when the disk root, the URL root or the subfolder is still empty.
		if("".equals(rootPath)||"".equals(rootUrl)||"".equals(leadPath))
		{
			return null;
		}
		
		//判段配置文件上传路径，实际是否存在
		File file =new File(rootPath);
		if  (!file.exists())
		{
			rootPath=request.getSession().getServletContext().getRealPath("/");
			rootUrl=request.getScheme()+"://"+request.getHeader("host")+request.getContextPath();
		}
		
		if(!rootPath.endsWith(File.separator))
		{
			if(rootPath.endsWith("/"))
			{
				rootPath=rootPath.replace("/", File.separator);
			}
			else
			{
				rootPath+=File.separator;
			}
		}
		
		if(!rootUrl.endsWith("/"))
		{
			if(rootUrl.endsWith("\\"))
			{
				rootUrl=rootUrl.replace("\\", "/");
			}
			else
			{
				rootUrl+="/";
			}
		}	
		
		//判段上传路径文件夹拉，是否存在
		file =new File(rootPath+leadPath);
		// The folder must exist or be creatable one level below the root, otherwise this throws.
		if  (!file.exists()&&!file.mkdir())
		{
//			提示文件路径设置错误
			throw new Exception("系统文件路径设置错误！");
		}
		
		//判段上传路径文件夹拉，是否存在
		file =new File(rootPath+leadPath);
		if  (!file.exists()&&!file.mkdir())
		{
//			提示文件路径设置错误
			throw new Exception("系统文件路径设置错误！");
		}
		//循环上传多张图片
		for (MultipartFile imgFile : files) {
			
			String originalfilename=imgFile.getOriginalFilename();
			
			String extenedName=originalfilename;
					
			// Files with an empty original name are skipped instead of ending the loop.
			if(extenedName.equals(""))
			{
				continue;
			}
			
			int dotIndex = extenedName.lastIndexOf(".");
			
			if (dotIndex > 0){
				extenedName = extenedName.substring(dotIndex);
			}
			else{
				extenedName = "";
			}
			// Non-image extensions are skipped; an extensionless file passes, because
			// isImageExtension accepts an empty extension.
			if(!isImageExtension(extenedName))
			{
				continue;
			}
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");  
		    String radaom = String.valueOf(Math.random());
		    radaom = radaom.substring(2,6);
		    String fileName = dateFormat.format(new Date()) + String.valueOf(radaom);
		    
		    /** 缩略图路径**/
			String minpath=rootPath+leadPath+File.separator+fileName+extenedName;
			/** 文件路径**/
			String filerootPath =rootPath+leadPath+File.separator+fileName+extenedName;
			/** 文件网址**/
			String filerootUrl =rootUrl+leadPath+"/"+fileName+extenedName;
			if(scale)
			{
				//新建一个文件对象
				File uploadFile = new File(minpath);
				//设置上传文件
				FileCopyUtils.copy(imgFile.getBytes(), uploadFile);
				
				filerootUrl =rootUrl+leadPath+"/"+fileName+extenedName;
				
				//设置文件 用户属性
				this.setFileUserProperty(minpath, originalfilename);
			}
			else
			{
				//新建一个文件对象
				File uploadFile = new File(filerootPath);
				//设置上传文件
				FileCopyUtils.copy(imgFile.getBytes(), uploadFile);
				
				//设置文件 用户属性
				this.setFileUserProperty(filerootPath, originalfilename);
			}
			
			//添加网址,返回url
			urls.add(filerootUrl);
		}
		if(urls.size()!=1){
			return JSON.toJSONString(urls);
		}
		return "\""+urls.get(0)+"\"";
		
	}
	/**
	 * 根据现存的文件，设置对应的缩略图。
	 * @param imgFile
	 * @param configNo
	 * @param rootPath
	 * @param leadPath
	 * @param rootUrl
	 * @param fileName
	 * @param extenedName
	 * @return
	 */
	private String SaveScaleImg(MultipartFile imgFile,String configNo,  String rootPath, String leadPath,String rootUrl, String fileName,String extenedName)
	{
		try
		{
			//缩略图路径
            String minpath=rootPath+leadPath+"_min"+File.separator+fileName+extenedName;
	    	
	    	//读取原始图片 
    		BufferedImage minImg = null;
    		if (extenedName.equals(".gif")) {
    			minImg = ImageIO.read(imgFile.getInputStream());
    		}else{
    			byte[] buf = imgFile.getBytes();
    			Image img = Toolkit.getDefaultToolkit().createImage(buf, 0, buf.length);
    			minImg = toBufferedImage(img);
    		}
    		
			//configNo为4时按原尺寸重新采样
    		if("4".equals(configNo)){
				ResampleOp resampleOp = new ResampleOp(DimensionConstrain.createMaxDimension(
						minImg.getWidth(), minImg.getHeight(), true));
				minImg = resampleOp.filter(minImg, null);
			}
    		else{
				//只要宽度大于320 长度等比缩小
				if (minImg.getWidth() > 320) {
					// Shrinks within 320x320 while keeping the aspect ratio, e.g. 800x600 becomes
					// 320x240; images 320 wide or narrower are left alone.
					ResampleOp resampleOp = new ResampleOp(DimensionConstrain.createMaxDimension(320, 320, true));
					minImg = resampleOp.filter(minImg, null);
				}
			}
    		
			//新建一个文件对象
			File uploadFile=new File(minpath);
			//写入文件 
			extenedName=extenedName.replace(".", "");
			if(extenedName.toLowerCase().equals("jpg")){
				extenedName=".JPEG";
			}
			
			//写文件方法
			ImageIO.write(minImg, extenedName, uploadFile);
	 		return rootUrl + leadPath + "_min/" + fileName + extenedName;
		}
		catch(Exception e)
		{
			// Any failure yields an empty URL instead of an exception.
			return "";
		}
	}
	/**
	 * 将一个Image对象转换为一个BufferedImage对象
	 * @param image
	 * @return
	 */
	 public  BufferedImage toBufferedImage(Image image) {
		     // An image that is already a BufferedImage is returned as is, without a copy.
		     if (image instanceof BufferedImage) {
		         return (BufferedImage)image;
		     }
		       //加载该图像image 到跟踪器
		      image = new ImageIcon(image).getImage();
		      //默认创建不透明的图像
		      BufferedImage bimage = null;
		      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		      // Tries a screen-compatible opaque image; on a headless server the exception is
		      // swallowed and bimage stays null.
		      try {
		          int transparency = Transparency.OPAQUE;
		          GraphicsDevice gs = ge.getDefaultScreenDevice();
		          GraphicsConfiguration gc = gs.getDefaultConfiguration();
		          bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
		      } catch (HeadlessException e) {
		        //系统不支持接入的异常
		      }
		      if (bimage == null) {
		         // Fallback buffer without an alpha channel, used when no screen configuration is
		         // available.
		         int type = BufferedImage.TYPE_INT_RGB;
		         bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		      }
		    Graphics g = bimage.createGraphics();
		       //将图像image 绘制在 bimage 上面
		      g.drawImage(image, 0, 0, null);
		      // Releases the graphics context once the image has been drawn.
		      g.dispose();
		      return bimage;
		  }
	 /**
	  * 删除服务器文件文件
	  * ***/
	public boolean deleteFile(HttpServletRequest request,String fileName,String configNo) throws Exception
	{
		// An empty name returns false at once; the config lookup below uses kind "2", not the "14"
		// used by the upload methods.
		if(fileName.equals(""))
		{
			return false;
		}
		
		String rootPath="";
		String rootUrl="";
		String leadPath="";
		WConfigExample example=new WConfigExample();
		WConfigExample.Criteria criter=example.createCriteria();
		criter.andKindEqualTo("2");
		List<WConfig> aConfiguration=configService.selectByExample(example);
		
		//记载配置数据
		for (int i = 0; i < aConfiguration.size(); i++) {
			if(aConfiguration.get(i).getConfigno().equals("1")){
				rootPath=aConfiguration.get(i).getItemvalue();
			}else if(aConfiguration.get(i).getConfigno().equals("2")){
				rootUrl=aConfiguration.get(i).getItemvalue();
			}else if(aConfiguration.get(i).getConfigno().equals(configNo)){
				leadPath=aConfiguration.get(i).getItemvalue().toLowerCase();
			}
		}
		
		
		if(rootPath==""||rootUrl==""||leadPath=="")
		{
			return false;
		}
			
		// No separator is inserted here, so the configured root must already end with one for this
		// path to be correct.
		String folderPath=rootPath+leadPath;
		// Rejects names that resolve outside the folder or to the folder itself, e.g. "../x.jpg"
		// or ".".
		if(!isInsideFolder(folderPath, fileName))
		{
			return false;
		}
		rootPath=folderPath+File.separator+fileName;
		File file =new File(rootPath);
		if  (file.exists())
		{
			// Returns whether the delete succeeded; a missing file returns false.
			return file.delete();
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * 获取指定文件夹List
	 * 请求参数configNo分类编号
	 * **/
	public Map getImageist(HttpServletRequest request,String configNo,Integer pageNo, Integer pageSize) throws Exception
	{
		// The result carries "code" "1" on success and "0" after any exception, with paging fields
		// on success only.
		Map<String,Object> map=new HashMap<String, Object>();
		
		try
		{
			String rootPath="";
			String rootUrl="";
			String leadPath="";
			WConfigExample example=new WConfigExample();
			WConfigExample.Criteria criter=example.createCriteria();
			criter.andKindEqualTo("14");
			List<WConfig> aConfiguration=configService.selectByExample(example);
			for (int i = 0; i < aConfiguration.size(); i++) {
				if(aConfiguration.get(i).getConfigno().equals("1")){
					rootPath=aConfiguration.get(i).getItemvalue();
				}else if(aConfiguration.get(i).getConfigno().equals("2")){
					rootUrl=aConfiguration.get(i).getItemvalue();
				}else if(aConfiguration.get(i).getConfigno().equals(configNo)){
					leadPath=aConfiguration.get(i).getItemvalue().toLowerCase();
				}
			}
			
			
			if(rootPath==""||rootUrl==""||leadPath=="")
			{
				return null;
			}
			
			//判段配置文件上传路径，实际是否存在
			File file =new File(rootPath);
			if  (!file.exists())
			{
				rootPath=request.getSession().getServletContext().getRealPath("/");
				rootUrl=request.getScheme()+"://"+request.getHeader("host")+request.getContextPath();
			}
			// A separator is always inserted; a doubled separator still resolves to the same
			// folder.
			rootPath =rootPath+File.separator+leadPath;
			
			rootUrl=rootUrl+"/"+leadPath+"/";
			
			file =new File(rootPath);
			
			List<HashMap<String, String>> imgurls= new ArrayList<HashMap<String, String>>();
			
			if  (file.exists())
			{
				int i=0;
				int add=0;
				// listFiles gives no guaranteed order, so pages follow the reverse of whatever
				// order the file system returns.
				File[] ifiles=file.listFiles();
				String fname ;
				int fcunt=ifiles.length-1;
				for (int n = fcunt;n>=0; n--) //倒序遍历文件夹中的文件
                {
                    File fi = ifiles[n];
                    if (fi.isFile())
                    {
                        fname = fi.getName();
                        int dotIndex = fname.lastIndexOf(".");
        				if (dotIndex > 0){
        					fname = fname.substring(dotIndex).toLowerCase();
        					// Only .gif, .png, .jpg and .bmp are listed, so stored .jpeg files
        					// never appear.
        					if(fname.equals(".gif")||fname.equals(".png")||fname.equals(".jpg")||fname.equals(".bmp"))
        					{
        		                // i counts matching images only; e.g. pageNo 2 and pageSize 10
        		                // select images 10 to 19.
        		                if(i>=(pageNo-1)*pageSize&&i<pageNo*pageSize)
        		                {
        		                	HashMap<String, String> imgmap=new HashMap<String, String>();
        		                	imgmap.put("imgUrl", rootUrl+fi.getName());
        		                	//获取原文件名
        		                	String path =fi.getPath();
        		                	// Falls back to the stored file name when no original-name
        		                	// attribute can be read.
        		                	String oldname = getFileUserProperty(path);
        		                	imgmap.put("imgName",("".equals(oldname))?fi.getName():oldname );
        	                        imgurls.add(imgmap);
        	                        add=add+1;
        		                }
        		                
        		                // Stops scanning once the page is full.
        		                if(add>=pageSize)
        		                {
        		                	break;
        		                }
        		                i=i+1;
        					}
        				}
        				
                    }
                }
				
				//多少页
				map.put("imgurls",imgurls);
				// Computed over all files, e.g. 25 images with pageSize 10 give Math.ceil(2.5) =
				// 3.0, stored as a Double.
				map.put("pageCount",Math.ceil(Double.valueOf(countImages(ifiles))/pageSize));
				map.put("rowCount", countImages(ifiles));
				map.put("pageNow", pageNo);
			}
			else
			{
				// A missing folder yields an empty string instead of a list, with page 1 and zero
				// counts.
				map.put("imgurls","");
				map.put("pageCount", 0);
				map.put("rowCount", 0);
				map.put("pageNow", 1);
			}
			
			map.put("code", "1");
		}
		catch(Exception ex)
		{
			map.put("code","0");
		}
		
		return map;
	}
	/**
	 * Uses the same extension filter as the listing loop, so rowCount matches the images that can
	 * be paged.
	 */
	private int countImages(File[] files) {
		int count = 0;
		for (File f : files) {
			String fname = f.getName().toLowerCase();
			if (f.isFile() && fname.lastIndexOf(".") > 0 && (fname.endsWith(".gif") || fname.endsWith(".png") || fname.endsWith(".jpg") || fname.endsWith(".bmp"))) {
				count++;
			}
		}
		return count;
	}
	private boolean isImageExtension(String extenedName) {
		// Removes every dot before comparing, so an empty extension counts as an image.
		String ext = extenedName.replace(".", "").toLowerCase();
		return ext.isEmpty() || ext.equals(JPG) || ext.equals(JPEG) || ext.equals(PNG) || ext.equals(GIF) || ext.equals(BMP);
	}
	/**
	 * 判断文件名是否位于指定文件夹内
	 * @param folderPath
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	private boolean isInsideFolder(String folderPath, String fileName) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links before the comparison.
		File folder = new File(folderPath).getCanonicalFile();
		File target = new File(folder, fileName).getCanonicalFile();
		// Path.startsWith compares whole name elements, so "/img2/a" is not counted as inside
		// "/img".
		return target.toPath().startsWith(folder.toPath()) && !target.equals(folder);
	}
	/**
	 * 设置文件用户属性 
	 * @param path
	 * @param filename
	 */
	private void setFileUserProperty(String path,String filename){
		// Failures are ignored, including file systems without user-defined attributes, where the
		// view is null.
		try {
			//设置自定义属性
			Path fp = Paths.get(path);
			UserDefinedFileAttributeView view = Files
					.getFileAttributeView(fp, UserDefinedFileAttributeView.class);
			String name = "user.originalname";
			// The name is encoded with the platform default charset, which getFileUserProperty
			// must decode with.
			view.write(name, Charset.defaultCharset().encode(filename));
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" when the attribute is missing or cannot be read.
	 */
	public String getFileUserProperty(String path){
		 try {
			//读取自定义属性
			Path fp = Paths.get(path);
			UserDefinedFileAttributeView view = Files.getFileAttributeView(fp, UserDefinedFileAttributeView.class);
			String name = "user.originalname";
			// The buffer is sized to the stored attribute so the whole value fits.
			ByteBuffer buf= ByteBuffer.allocate(view.size(name));
			view.read(name,buf);
			// flip switches the buffer from writing to reading so decode sees exactly the bytes
			// read.
			buf.flip();
			return Charset.defaultCharset().decode(buf).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
