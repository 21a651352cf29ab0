/*
 * Checks request signatures. A signature is the SHA1 of the characters of param plus token,
 * rearranged in descending order. InterfaceValid looks up the token as the key stored on the apply
 * record for applyid. It returns 0 on a match, 1 when applyid is missing, and 2 for an unknown
 * applyid or a mismatch. Both checkSignature overloads use the opposite convention: 1 for a match
 * and 0 for a mismatch.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.service.IValidService;
import com.telmedor.ws.util.Encryption;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("validService")
public class ValidService implements IValidService {
	@Autowired
	WApplyMapper applyMapper;

	@Override
	public int InterfaceValid(String param, String signature, String applyid) {
		String token = "";

		 // A null or empty applyid returns 1 before any database lookup.
		 if(applyid==null||applyid.equals("")){
			 return 1;
		 }
		 else
		 {
			// The applykey generated by WApplyService.NewApply is the shared secret used here.
			WApply apply= applyMapper.selectByPrimaryKey(applyid);
			if(apply!=null){
				token=apply.getApplykey();
			}
			else
			{return 2;}
			
			if(this.getSignature(param, token).equals(signature))
			{return 0;}
			else
			{return 2;}
		 }
	}
	
	@Override
	public int checkSignature(String param, String signature, String token){
		String sign =this.getSignature(param, token);
		if(sign.equals(signature))
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	
	@Override
	public int checkSignature(List<String> param, String signature,String token)
	{
		String p = "";
		// The parts are joined with no separator, so ["ab","c"] and ["a","bc"] produce the same
		// input. An empty list produces "".
		for(String s:param)
		{
			p+=s;
		}
		return this.checkSignature(p, signature, token);
	}

	
	 @Override
	 public String getSignature(String param, String token)
	 {
		 
		 // A null param gives an empty signature. checkSignature then matches only when the
		 // supplied signature is "".
		 if(param==null){
			return ""; 
		 }
	        // SHA1 over the characters of param+token sorted in descending order
	        char[] c1 = (param+token).toCharArray();	        
	        // Arrays.sort orders ascending by char code, and the loop below copies it in reverse
	        // to get descending order. Example: param "b1" with token "a" gives "b1a", which sorts
	        // to "1ab" and reverses to "ba1". The result depends only on which characters occur
	        // and how often, not on their order.
	        Arrays.sort(c1);
	        int charLength = c1.length;
	        char[] chars=new char[charLength];
	        for (int i=0; i<charLength ; i++){
	        	chars[i]=c1[charLength-i-1];
	        }
	        String sha1 = Encryption.SHA1(String.valueOf(chars));
	        String debugstr= "token:"+token.toString()+" ; param:"+param.toString()+" ; chars:"+String.valueOf(chars)+" ; sha1:"+sha1;
	        // Every call writes param and the resulting hash to standard output.
	        System.out.println("==========================================");
	        System.out.println("param:"+param.toString());
	        System.out.println("sha1:"+sha1);
	        return sha1;
	 }
	 
	
	
}
