/*
 * Turns one uploaded goods export into a list of maps. TaobaCsvToGoods takes the multipart file
 * under the given parameter name and accepts it only if the name ends in .csv. It reads the file
 * as tab-separated UTF-16 records and locates five columns by name in the first record after the
 * header line. It then copies those columns from each later record into a map with keys goodsNo,
 * goodsName, price, mainImg and decImg, all kept as strings.
 */
package com.telmedor.ws.util;

import com.csvreader.CsvReader;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Service("csvFile")
public class CsvFile {
    public List<HashMap<String, Object>> TaobaCsvToGoods(HttpServletRequest request, String excelFileName) throws Exception {
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        MultipartFile excelFile = multipartRequest.getFile(excelFileName);
        String extenedName = excelFile.getOriginalFilename();
        // An empty original filename is rejected before any parsing.
        if (extenedName.equals("")) {
            throw new Exception("未上传任何文件。");
        }
        int dotIndex = extenedName.lastIndexOf(".");
        // No dot (-1) and a leading dot only (0, as in ".csv") both count as lacking an extension.
        if (dotIndex <= 0) {
            throw new Exception("非csv文件不能处理。");
        }

        extenedName = extenedName.substring(dotIndex);
        // The comparison is case-sensitive, so "goods.CSV" is rejected.
        if (!extenedName.equals(".csv")) {
            throw new Exception("非csv文件不能处理。");
        }
        List<HashMap<String, Object>> objlist = new ArrayList<HashMap<String, Object>>();


        try {
            ArrayList<String[]> csvList = new ArrayList<String[]>(); //用来保存数据
            InputStream cvs = excelFile.getInputStream();
            // Despite the .csv check, fields are split on tabs and decoded as UTF-16.
            CsvReader reader = new CsvReader(cvs, '\t', Charset.forName("utf-16"));  //一般用这编码就可以
            try {
                // readHeaders consumes the file's first line, so csvList index 0 is the file's
                // second line, which the loop below reads for column names.
                reader.readHeaders(); // 跳过表头   如果你有表头’

                while (reader.readRecord()) { //逐行读入除表头的数据
                    csvList.add(reader.getValues());
                }
            } finally {
                reader.close();
            }

            System.out.println("当前存在的行数 " + csvList.size());

            // An index stays 0 when its column name is absent, so that field reads column 0. If an
            // earlier branch in the chain below also holds 0, that branch takes column 0 and the
            // field stays empty.
            Integer goodNoIdx=0;
            Integer goodNameIdx=0;
            Integer priceIdx=0;
            Integer mainImgIdx=0;
            Integer decImgIdx=0;

            for (int row = 0; row < csvList.size(); row++) {
                //获取标题
                if(row==0){
                    // If a name occurs twice, the later column wins.
                    for (int i = 0; i < csvList.get(row).length; i++) {
                        if("outer_id".equals(csvList.get(row)[i])){
                            goodNoIdx=i;
                        }else if("title".equals(csvList.get(row)[i])){
                            goodNameIdx=i;
                        }else if("price".equals(csvList.get(row)[i])){
                            priceIdx=i;
                        }else if("picture".equals(csvList.get(row)[i])){
                            mainImgIdx=i;
                        }else if("wireless_desc".equals(csvList.get(row)[i])){
                            decImgIdx=i;
                        }
                    }
                }

                // Skips csvList rows 0 and 1, so goods start at the file's fourth line.
                if(row>1){
                    String goodsNo="";
                    String goodsName="";
                    String price="";
                    String mainImg="";
                    String decImg="";
                    // A record shorter than a stored index leaves that field as an empty string.
                    for (int i = 0; i < csvList.get(row).length; i++) {
                        if(i==goodNoIdx){
                            goodsNo=csvList.get(row)[i];
                        }else if(i==goodNameIdx){
                            goodsName=csvList.get(row)[i];
                        }else if(i==priceIdx){
                            price=csvList.get(row)[i];
                        }else if(i==mainImgIdx){
                            mainImg=csvList.get(row)[i];
                        }else if(i==decImgIdx){
                            decImg=csvList.get(row)[i];
                        }
                    }
                    HashMap<String,Object> goods=new HashMap<String,Object>();
                    goods.put("goodsNo",goodsNo);
                    goods.put("goodsName",goodsName);
                    goods.put("price",price);
                    goods.put("mainImg",mainImg);
                    goods.put("decImg",decImg);
                    objlist.add(goods);
                }
            }
        } catch (Exception exx) {

            // Any failure is rethrown as a plain Exception carrying just the message, without the
            // original exception as its cause.
            throw new Exception(exx.getMessage());
        }
        return objlist;

    }


}
