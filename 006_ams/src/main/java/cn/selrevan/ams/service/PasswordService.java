/*
 * Validates a new password against a minimum length and a character-class score. Both limits are
 * read from ParamManageService by name on every call, and the constants apply when a value is
 * absent. The length check runs first. The score counts how many of four classes (digit,
 * upper-case letter, lower-case letter, listed symbol) appear at least once.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.stereotype.Service;

/**
 * 用户密码的相关校验
 */
@Service
public class PasswordService {

	/*
	 * 默认值，参数中配置了对应值时以参数为准
	*/
	private static final Integer PWD_STRENGTH = 4;
	private static final Integer PWD_LENGTH = 9;

	@Autowired
	private ParamManageService paramManageService;
	
	/**
	 * 密码强度检查
	 */
	public void passwordStrengthCheck(String password){
		
		//从参数中读取密码长度与强度配置
		String pwdLength = paramManageService.getValueByName("ams.web.pwd.pwdlength");
		// A configured value applies to this call only; a non-numeric value makes parseInt throw
		// NumberFormatException.
		Integer length = PWD_LENGTH;
		if(AmsUtils.isNotNull(pwdLength)) {
			length = Integer.parseInt(pwdLength);
		}
		
		String pwdStrength = paramManageService.getValueByName("ams.web.pwd.pwdstrength");
		Integer strength = PWD_STRENGTH;
		if(AmsUtils.isNotNull(pwdStrength)) {
			strength = Integer.parseInt(pwdStrength);
		}
	
		
		//判断长度
		if(password.length() < length){
			ExceptionUtil.throwAppException("密码长度不应小于["+length+"]位");
		}
		
		//判断组合密码的复杂度
		String regNumber = ".*\\d+.*"; 	//数字
    	String regUpperCase = ".*[A-Z]+.*"; 	//大写字母
    	String regLowerCase = ".*[a-z]+.*"; 	//小写字母
    	String regSymbol = ".*[~!@#$%^&*()_+|`=<>,.?/:\\-;'\\[\\]{}\"]+.*"; 	//符号
    	// The score ranges from 0 to 4, with one point per class present no matter how many
    	// characters match it. For example, "Abcdefgh1" passes the default length of 9 but scores
    	// 3, so the default strength of 4 rejects it.
    	int score = 0;
    	if(password.matches(regNumber)) {
    		score++;
    	}
    	
    	if(password.matches(regUpperCase)) {
    		score++;
    	}
    	
    	if(password.matches(regLowerCase)) {
    		score++;
    	}
    	
    	if(password.matches(regSymbol)) {
    		score++;
    	}
    	
    	if(score < strength) {
    		throw new AuthenticationServiceException("当前密码强度为["+score+"],不能小于["+strength+"]");
    	}
	}
	
}
