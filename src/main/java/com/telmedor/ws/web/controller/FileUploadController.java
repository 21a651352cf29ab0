/*
 * Handles file transfer for the admin pages. Three path-mapped image upload endpoints delegate to
 * the FileUpload helper. A download endpoint streams an import template .xls from the webapp's doc
 * folder, chosen by a filetype code. A paging endpoint returns previously uploaded images as JSON.
 * The {varrandom} path segment is matched but never read, and upload errors come back as a string
 * in the response body rather than as an HTTP error status.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.util.FileUpload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/FileUpload")
public class FileUploadController {
    @Autowired
    private FileUpload fileUpload;

    /**
     * 图片上传
     */
    @RequestMapping(value = "{imgfile}/{filetype}/{varrandom}/upLoadImg")
    @ResponseBody
    public String upLoadImg(@PathVariable String imgfile, @PathVariable String filetype, HttpServletRequest request) {
        try {
            // The helper's result is wrapped in braces under an imgUrl key without quotes, e.g.
            // result /img/a.jpg yields {imgUrl:/img/a.jpg}.
            String result = fileUpload.upload(request, imgfile, filetype, true);
            return "{imgUrl:" + result + "}";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @RequestMapping(value = "{imgfile}/{filetype}/{varrandom}/upLoadImgMin")
    @ResponseBody
    public String upLoadImgMin(@PathVariable String imgfile, @PathVariable String filetype, HttpServletRequest request) {
        try {
            // Calls upload with the same arguments as upLoadImg, so the two endpoints give
            // identical output for the same request.
            String result = fileUpload.upload(request, imgfile, filetype, true);
            return "{imgUrl:" + result + "}";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @RequestMapping(value = "{imgfile}/{filetype}/{varrandom}/upLoadImgScale")
    @ResponseBody
    public String upLoadImgScale(@PathVariable String imgfile, @PathVariable String filetype, HttpServletRequest request) {
        try {
            // upload3's string goes straight to the client; any failure collapses to "fail".
            return fileUpload.upload3(request, imgfile, filetype, true);
        } catch (Exception e) {
            e.printStackTrace();
            return "fail";
        }
    }


    /**
     * 下载导入模板
     */
    @RequestMapping("/downloadsmodel")
    @ResponseBody
    public void goodsmodelfile(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // filetype must be present, because equals is called on it before any null check. Codes 1
        // to 5 and 7 to 13 map to templates. Code 6 or any other value leaves filename empty, so
        // the path resolves to the doc folder itself, which isFile rejects with a 404.
        String filetype = request.getParameter("filetype");
        String filename = "";

        if (filetype.equals("1")) {
            // For code 1 the session must hold a "user" WUser; usertype 3 gets the variant
            // template whose name ends in 1.
            WUser aUser = (WUser) request.getSession().getAttribute("user");
            if (aUser.getUsertype() == 3)
            {
                filename = "商品及其库存条码导入模板1.xls";
            } else {
                filename = "商品及其库存条码导入模板.xls";
            }
        } else if (filetype.equals("2")) {
            filename = "门店导入模板.xls";
        } else if (filetype.equals("3")) {
            filename = "会员导入模板.xls";
        } else if (filetype.equals("4")) {
            filename = "导购员导入模板.xls";
        } else if (filetype.equals("5")) {
            // A missing crmversiontype attribute becomes "", which selects the standard template
            // instead of throwing.
            String ver = (request.getSession().getAttribute("crmversiontype") == null) ? ""
                    : request.getSession().getAttribute("crmversiontype").toString();
            if (ver.equals("旗舰版")) {
                filename = "颜色导入模板1.xls";
            } else {
                filename = "颜色导入模板.xls";
            }
        } else if (filetype.equals("7")) {
            filename = "满减商品导入模板.xls";
        } else if (filetype.equals("8")) {
            filename = "门店导入模板1.xls";
        } else if (filetype.equals("9")) {
            String ver = (request.getSession().getAttribute("crmversiontype") == null) ? ""
                    : request.getSession().getAttribute("crmversiontype").toString();
            if (ver.equals("旗舰版"))// 旗舰版
            {
                filename = "尺码导入模板1.xls";
            } else {
                filename = "尺码导入模板.xls";
            }
        }
        // 优惠券商品导入
        else if (filetype.equals("10")) {
            filename = "优惠券商品导入模板.xls";
        }
        else if (filetype.equals("11")) {
            filename = "门店导入模板2.xls";
        }
        // 门店目标销售额导入
        else if (filetype.equals("12")) {
            filename = "门店目标销售额导入模板.xls";
        }
        // 门店目标新增会员导入模板
        else if (filetype.equals("13")) {
            filename = "门店目标新增会员导入模板.xls";
        }

        // Normalises the webapp root so it ends in the platform separator before doc and the
        // filename are appended. If it ends in "/" while the separator differs, every "/" in the
        // path is swapped; otherwise a separator is added.
        String filePath = request.getSession().getServletContext().getRealPath("/");
        if (!filePath.endsWith(File.separator)) {
            if (filePath.endsWith("/")) {
                filePath = filePath.replace("/", File.separator);
            } else {
                filePath += File.separator;
            }
        }
        filePath += "doc" + File.separator + filename;
        File f = new File(filePath);

        if (!f.isFile()) {
            response.sendError(404, "File not found!");
            return;
        }
        BufferedInputStream br = new BufferedInputStream(new FileInputStream(f));
        try {
        byte[] buf = new byte[1024];
        int len = 0;

        // reset clears any headers or buffered output set earlier, so only the download headers
        // below take effect.
        response.reset();
        response.setContentType("application/x-msdownload");
        response.setHeader("Content-Disposition",
                "attachment; filename=" + new String(f.getName().getBytes("gb2312"), "ISO8859-1"));
        OutputStream out = response.getOutputStream();
        // Copies in 1024-byte chunks until read returns -1; the finally block closes the file
        // stream even if writing fails.
        while ((len = br.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        } finally {
            br.close();
        }
    }
    /**
     * 获取已上传图片
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/getuploadedimg")
    @ResponseBody
    public String getuploadedimg(HttpServletRequest request) {
        try {
            String pageno = request.getParameter("pageno");
            String pagesize = request.getParameter("pagesize");
            // pageno and pagesize are parsed with Integer.valueOf, so a missing or non-numeric
            // value throws and the endpoint returns null. The type code "3" is fixed.
            Map<String, Object> imgs = fileUpload.getImageist(request, "3",
                    Integer.valueOf(pageno), Integer.valueOf(pagesize));
            return JSON.toJSONString(imgs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
