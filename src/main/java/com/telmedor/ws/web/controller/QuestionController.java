/*
 * Serves the back-office questionnaire screens: a list page with paged JSON data, an edit page
 * that loads one questionnaire with its detail rows and options, deletes at three levels, saving,
 * a QR code image and a results page. Each handler reads plain request parameters, calls one or
 * more injected services and wraps the outcome in a ModelAndView or a JsonMessage whose code is
 * "1" for success and "0" for failure. The list and edit pages read the WUser stored under the
 * session attribute "user" and pass its role id with module 304 to RoleRightService to get the
 * operations the view may offer. The three delete handlers first query answers by questionnaire id
 * and refuse to delete anything once any answer row exists for that questionnaire.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Question;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WQuestiondtl;
import com.telmedor.ws.data.entity.WQuestiondtlExample;
import com.telmedor.ws.data.entity.WQuestiondtlKey;
import com.telmedor.ws.data.entity.WQuestionnaire;
import com.telmedor.ws.data.entity.WQuestionoption;
import com.telmedor.ws.data.entity.WQuestionoptionExample;
import com.telmedor.ws.data.entity.WQuestionoptionKey;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WVipanswer;
import com.telmedor.ws.data.entity.WVipanswerExample;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWQuestionDtlService;
import com.telmedor.ws.service.IWQuestionOptionService;
import com.telmedor.ws.service.IWQuestionnaireService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipAnswerService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/question")
public class QuestionController {

	@Autowired
	IWLabelService iWLabelService;
	@Autowired
	IWQuestionnaireService questionService;
	@Autowired
	IWQuestionDtlService qDtlService;
	@Autowired
	IWQuestionOptionService qOptionService;
	@Autowired
	RoleRightService rightservice;
	@Autowired
	IWTicketService ticketService;
	@Autowired
	IWLabelService labelService;
	@Autowired
	IWConfigService configService;
	@Autowired
	IWVipAnswerService answerService;

	/**
	 * 描述：跳转问卷调查页面
	 * @param request
	 * @return ModelAndView
	 */
	@RequestMapping("/questionlist")
	public ModelAndView questionlist(HttpServletRequest request){

		Map<String, Object> map = new HashMap<String, Object>();
		WUser user  = (WUser)request.getSession().getAttribute("user");
		// Assumes the session holds a WUser under "user"; its role id and module 304 select the
		// operation ids the page may show.
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(),304);
		map.put("rights", rights);

		return new ModelAndView("question/questionlist",map);
	}

	/**
	 * 描述：获取问卷调查列表数据
	 * @param request
	 * @return JsonMessage
	 */
	@RequestMapping("/questionlistdata")
	@ResponseBody
	public JsonMessage questionlistdata(HttpServletRequest request){
		WUser user  = (WUser)request.getSession().getAttribute("user");
		JsonMessage jsonMessage = new JsonMessage();
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");

		// pageno and pagesize must be integer strings, since a missing or non-numeric value makes
		// Integer.valueOf throw and nothing here catches it. The rights detail list is added to
		// the map the service returns, so the client gets data and permissions in one payload.
		HashMap<String, Object> questions = questionService.questionList(Integer.valueOf(pageno),Integer.valueOf(pagesize));
		List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(),304);
		questions.put("rights", rights);

		jsonMessage.setCode("1");
		jsonMessage.setData(questions);

		return jsonMessage;
	}

	@RequestMapping("/question")
	public ModelAndView question(HttpServletRequest request){
		// parmString carries the questionnaire id; null or empty means a new questionnaire, and
		// the defaults below (empty entity, empty lists, blank URLs, started 0) then reach the
		// view unchanged.
		String qtid = request.getParameter("parmString");


		Map<String, Object> map = new HashMap<String, Object>();
		WUser user  = (WUser)request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(),304);
		map.put("rights", rights);


		WQuestionnaire  question = new WQuestionnaire();
		List<WQuestiondtl> questiondtl = new ArrayList<WQuestiondtl>();
		List<WQuestionoption> options = new ArrayList<WQuestionoption>();
		String BarcodeUrl = "";
		String BarcodeImg="";
		Integer started = 0;


		/*编辑*/
		if(qtid!=null  && !qtid.equals("")){
			question = questionService.selectByPrimaryKey(Integer.valueOf(qtid));

			WQuestiondtlExample example = new WQuestiondtlExample();
			example.createCriteria().andQtidEqualTo(Integer.valueOf(qtid));
			// Detail rows come back ordered by ListIdx and options by Fraction, and the view
			// receives them in those orders.
			example.setOrderByClause("ListIdx");
			questiondtl = qDtlService.selectByExample(example);

			WQuestionoptionExample oExample = new WQuestionoptionExample();
			oExample.createCriteria().andQtidEqualTo(Integer.valueOf(qtid));
			oExample.setOrderByClause("Fraction");
			options = qOptionService.selectByExample(oExample);

			BarcodeUrl = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+"/mquestion/questionnaire.html?QtID="+qtid;
			BarcodeImg = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+"/question/viewbarcode.html?qtid="+qtid;

			//判断开始日期<当前日期，则问卷已开始
			if(question.getBegintime().getTime()<(new Date()).getTime())
			{
				started = 1;
			}

		}

		List<LinkedHashMap<String, Object>> ticket = ticketService.dropdownticket();
		// A new questionnaire asks for labels with id 0.
		List<LinkedHashMap<String, Object>> label = labelService.selectlabelByQtid((qtid==null || "".equals(qtid))?0:Integer.valueOf(qtid));


		map.put("question", question);
		map.put("questiondtl", questiondtl);
		map.put("options", options);
		map.put("ticket", ticket);
		map.put("label", label);
		map.put("barcodeurl", BarcodeUrl);
		map.put("barcodeimg", BarcodeImg);
		map.put("started", started);

		return new ModelAndView("question/question",map);

	}


	/**
	 * 描述：根据有无分数，获取问卷标签
	 * @param request
	 * @return JsonMessage
	 */
	@RequestMapping("/getlabel")
	@ResponseBody
	public JsonMessage getlabel(HttpServletRequest request){

		JsonMessage jsonMessage = new JsonMessage();

		try {

			// hasfraction defaults to 0 when the fraction parameter is absent. A present value
			// that does not fit a Byte, e.g. "abc" or "300", throws and is reported as code "0".
			Byte hasfraction = Byte.valueOf("0");
			String fraction = request.getParameter("fraction");
			if(fraction!=null)
			{
				hasfraction = Byte.valueOf(fraction);
			}
			List<LinkedHashMap<String, Object>> label = labelService.selectlabel(hasfraction);

			jsonMessage.setCode("1");
			jsonMessage.setData(label);

		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("获取标签失败！");
		}

		return jsonMessage;

	}


	/**
	 * 描述：删除整个问卷
	 * @param request
	 * @return  JsonMessage
	 */
	@RequestMapping("/delquestion")
	@ResponseBody
	public JsonMessage delquestion(HttpServletRequest request){

		JsonMessage jsonMessage = new JsonMessage();
		String qtid = request.getParameter("qtid");

		try {

			// Any answer row for this questionnaire blocks the delete. A non-numeric qtid throws
			// and ends in the catch, which gives the same message as a failed delete.
			WVipanswerExample example = new WVipanswerExample();
			example.createCriteria().andQtidEqualTo(Integer.valueOf(qtid));
			List<WVipanswer> answer = answerService.selectByExample(example);

			if(answer.size()>0)
			{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("已经有投票数据的投票不能删除！");
			}else
			{
				int i = questionService.deleteByPrimaryKey(Integer.valueOf(qtid));
				// Success requires exactly one deleted row; zero means no questionnaire had that
				// id.
				if(i==1)
				{
					jsonMessage.setCode("1");
					jsonMessage.setMessage("删除成功！");
				}else
				{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！");
				}
			}

		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("删除失败！");
		}

		return jsonMessage;

	}


	/**
	 * 描述：删除问卷细节
	 * @param request
	 * @return  JsonMessage
	 */
	@RequestMapping("/delquestdtl")
	@ResponseBody
	public JsonMessage delquestdtl(HttpServletRequest request){

		JsonMessage jsonMessage = new JsonMessage();

		String qtid = request.getParameter("qtid");
		String dtlid = request.getParameter("dtlid");

		try {

			WVipanswerExample example = new WVipanswerExample();
			example.createCriteria().andQtidEqualTo(Integer.valueOf(qtid));
			List<WVipanswer> answer = answerService.selectByExample(example);


			if(answer.size()>0)
			{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("已经有投票数据的投票不能删除！");
			}else
			{
				// Detail rows are keyed by questionnaire id plus a Byte detail id, so dtlid must
				// lie in -128..127.
				WQuestiondtlKey key = new WQuestiondtlKey();
				key.setQtid(Integer.valueOf(qtid));
				key.setQtdtlid(Byte.valueOf(dtlid));

				int i = qDtlService.deleteByPrimaryKey(key);
				if(i==1)
				{
					jsonMessage.setCode("1");
					jsonMessage.setMessage("删除成功！");
				}else
				{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！");
				}
			}

		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("删除失败！");
		}

		return jsonMessage;

	}


	/**
	 * 描述：删除问卷选项
	 * @param request
	 * @return JsonMessage
	 */
	@RequestMapping("/deloption")
	@ResponseBody
	public JsonMessage deloption(HttpServletRequest request){

		JsonMessage jsonMessage = new JsonMessage();

		String qtid = request.getParameter("qtid");
		String dtlid = request.getParameter("dtlid");
		String optid = request.getParameter("optid");

		try {
			WVipanswerExample example = new WVipanswerExample();
			example.createCriteria().andQtidEqualTo(Integer.valueOf(qtid));
			List<WVipanswer> answer = answerService.selectByExample(example);
			if(answer.size()>0)
			{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("已经有投票数据的投票不能删除！");
			}else
			{
				// Options use a three-part key, and the answer check runs at questionnaire level,
				// so no option can be removed once any answer row exists for the questionnaire.
				WQuestionoptionKey key = new WQuestionoptionKey();
				key.setQtid(Integer.valueOf(qtid));
				key.setQtdtlid(Byte.valueOf(dtlid));
				key.setOptionid(Byte.valueOf(optid));

				int i = qOptionService.deleteByPrimaryKey(key);
				if(i==1)
				{
					jsonMessage.setCode("1");
					jsonMessage.setMessage("删除成功！");
				}else
				{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("删除失败！");
				}
			}

		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("删除失败！");
		}

		return jsonMessage;

	}


	/***
	 * 描述：保存问卷及细节
	 * @param request
	 * @param question
	 * @return JsonMessage
	 */
	@RequestMapping("/savequestion")
	@ResponseBody
	public JsonMessage savequestion(HttpServletRequest request,@RequestBody Question question){

		JsonMessage jsonMessage = new JsonMessage();

		try {

			WUser aUser = (WUser)request.getSession().getAttribute("user");
			if(aUser == null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			}else
			{
				// The session user's number is passed along with the whole Question body to
				// insertAndUpdate. On failure the exception message is appended to the response
				// text.
				questionService.insertAndUpdate(question,aUser.getUserno());

				jsonMessage.setCode("1");
				jsonMessage.setMessage("提交成功！");
			}

		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("提交失败！"+ e.getMessage());
		}

		return jsonMessage;

	}


	/**
	 * Writes a JPEG QR code of the mobile questionnaire URL straight to the response; with a
	 * missing or empty qtid it sets no headers and writes nothing. The headers mark the image as a
	 * download and turn off caching.
	 */
	@RequestMapping("/viewbarcode")
	@ResponseBody
	public void viewbarcode(HttpServletRequest request,HttpServletResponse response)
	{

		try {

			String qtid = request.getParameter("qtid");

			if(qtid!=null  && !qtid.equals(""))
			{
				/*设置输出格式*/
				response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");// 设置文件名
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "No-cache");
				response.setDateHeader("Expires", 0);
				response.setContentType("image/jpeg");// 返回类型图片

				// The side length defaults to 800. With barcodesqu given, the cap is the larger of
				// 800 and config 90's value, and the request is clamped to it: config 90 at 600
				// and barcodesqu 1000 give a cap of 800 and an 800 image. Without barcodesqu,
				// config 90's value replaces 800 when that row exists.
				int imgsqu = 800;
				/*获取页面参数*/
				String barcodesqu = request.getParameter("barcodesqu");
				/*获取长宽*/
				if(barcodesqu!=null){
					int maxsqu = imgsqu;
					WConfig maxconfig = configService.selectByPrimaryKey(Short.valueOf("90"));
					if(maxconfig!=null){
						maxsqu = Math.max(maxsqu, Integer.valueOf(maxconfig.getItemvalue().trim()));
					}
					imgsqu = Math.min(Integer.valueOf(barcodesqu), maxsqu);
				}else{
					WConfig configs = configService.selectByPrimaryKey(Short.valueOf("90"));
					if(configs!=null){
						imgsqu = Integer.valueOf(configs.getItemvalue().trim());
					}
				}

				/*获取域名*/
				WConfigExample wconfigexample = new WConfigExample();
				wconfigexample.createCriteria().andKindEqualTo("69");
				List<WConfig> wconfig = configService.selectByExample(wconfigexample);
				// The domain comes from the first config row of kind "69"; an empty result makes
				// get(0) throw, and the catch below only prints the trace.
				String domain =wconfig.get(0).getItemvalue();
				/*生产微信二维码图片url*/
				String url = domain+"/mquestion/questionnaire.html?QtID="+qtid;

				/*输出图片*/
				Map hints = new HashMap();
				// MARGIN 0 removes the border around the symbol, and level H is ZXing's highest
				// error correction. The matrix is encoded at imgsqu by imgsqu pixels.
				hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
				hints.put(EncodeHintType.MARGIN, 0);
				//纠错等级
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
				MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
				BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE,imgsqu,imgsqu, hints);
				BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);

				// The method returns void, so this write to the servlet stream is the entire
				// response body.
				ImageIO.write(image,"JPEG",response.getOutputStream());
			}

		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

	}


	@RequestMapping("/viewresult")
	public ModelAndView viewresult(HttpServletRequest request){

		Map<String, Object> map = new HashMap<String, Object>();

		try {

			String qtid = request.getParameter("parmString");
			// On any failure, including a missing or non-numeric parmString, the same view still
			// renders with qtresult set to null.
			List<LinkedHashMap<String, Object>> resultlist = questionService.questionResult(Integer.valueOf(qtid));

			map.put("qtresult", resultlist);

			return new ModelAndView("question/questresult",map);

		} catch (Exception ex) {
			map.put("qtresult", null);
			return new ModelAndView("question/questresult",map);
		}

	}


}
