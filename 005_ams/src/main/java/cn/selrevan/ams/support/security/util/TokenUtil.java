/*
 * Issues and verifies HS256 JSON Web Tokens for logged-in users, and keeps per-token attribute
 * maps in the SysTokenCache of the cacheManager bean. createToken and parseToken resolve the
 * signing key through secretKey on each call. A token therefore only parses where the same secret
 * resolves: the configured property, or else this process's random key, which changes on each
 * restart. The cache methods are independent of signing and simply store or fetch a map by token
 * string.
 */
package cn.selrevan.ams.support.security.util;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.util.AmsAssert;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationContext;

/**
 * Token相关操作
 * 
 *
 */
public class TokenUtil {

	private final static String HEADER_TOKEN_STRING = "token";
	/** 签名密钥的配置项; 未配置时使用本进程随机生成的密钥 */
	private final static String SECRET_PROPERTY = "ams.security.token-secret";
	/**
	 * Generated once at class load and used only when no secret property is configured.
	 */
	private final static String RANDOM_SECRET = randomSecret();
	public static String getHeader() {
		return HEADER_TOKEN_STRING;
	}

	/**
	 * 生成Token
	 * 
	 * @param user 用户
	 * @return
	 */
	public static String createToken(SecurityUser user) {
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in int.
		return createToken( 24 * 60 * 60 * 1000, user, new HashMap<String, Object>());
	}

	/**
	 * 生成Token
	 * 
	 * @param user 用户
	 * @param claimsMap Claims中需要附加到Token内容
	 * @return
	 */
	public static String createToken(SecurityUser user, Map<String, Object> claimsMap) {
		return createToken(24 * 60 * 60 * 1000, user, claimsMap );
	}


	/**
	 * 生成Token
	 *
	 * @param ttlMillis 存活时间
	 * @param user 用户
	 * @param claimsMap Claims中需要附加到Token内容
	 * @return
	 *
	 */
	public static String createToken(long ttlMillis, SecurityUser user, Map<String, Object> claimsMap) {
		//指定签名的时候使用的签名算法，也就是header那部分，jjwt已经将这部分内容封装好了。此处使用的HMAC SHA-256算法
		String secretKey = secretKey();
		AmsAssert.hasLength(secretKey, 4, "私钥过于简单");

		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;

		long nowMillis = System.currentTimeMillis();
		Date now = new Date(nowMillis);

		// Writes id and username into the caller's map, so the map passed in is changed.
		claimsMap.put("id", user.getId());
		AmsAssert.notNull(user.getUsername(), "用户名不能为空");
		claimsMap.put("username", user.getUsername());
		String subject = user.getUsername();

		Map<String, Object> headMap = new HashMap<>();
		headMap.put("alg", SignatureAlgorithm.HS256.getValue());
		headMap.put("typ", "JWT");
		// setClaims must come before setId, setIssuedAt and setSubject, because it replaces the
		// whole claim set and would drop them.
		JwtBuilder builder = Jwts.builder().setHeader(headMap)
				.setClaims(claimsMap)
				.setId(UUID.randomUUID().toString())
				.setIssuedAt(now)
				.setSubject(subject)
				.signWith(signatureAlgorithm, secretKey);
		//添加Token过期时间
		if (ttlMillis >= 0) {
			long expMillis = nowMillis + ttlMillis;
			Date exp = new Date(expMillis);
			builder.setExpiration(exp);
		}
		//生成JWT
		return builder.compact();
	}

	/**
	 * 解析Token
	 * 
	 * @param token
	 * @return
	 * @throws ExpiredJwtException Token过期异常
	 */
	public static Claims parseToken(String token) {
		String secretKey = secretKey();

		// Throws if the signature does not match under the current secret or the token has
		// expired.
		return Jwts.parser().setSigningKey(secretKey).parseClaimsJws( token ).getBody();
	}
	
	/**
	 * 签名密钥: 取配置项 ams.security.token-secret, 未配置时取本进程随机生成的密钥
	 */
	private static String secretKey() {
		ApplicationContext context = AppContext.getContext();
		String secret = null == context ? null : context.getEnvironment().getProperty(SECRET_PROPERTY);
		// Falls back to the random key when there is no application context yet or the property is
		// unset.
		return null == secret ? RANDOM_SECRET : secret;
	}

	private static String randomSecret() {
		// 32 random bytes, Base64-encoded to 44 characters, match the Base64 string form jjwt
		// decodes into the HS256 key bytes.
		byte[] bytes = new byte[32];
		new SecureRandom().nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static void cacheAddToken(String token, Map<String, Object> claimsMap ) {
		CacheManager  cacheManager = (CacheManager) AppContext.getBean("cacheManager");
		Cache systemCache = cacheManager.getCache("SysTokenCache");
		systemCache.put(token, claimsMap);
		
	}
	
	public static Map<String, Object> cacheGetToken(String token) {
		CacheManager cacheManager = (CacheManager) AppContext.getBean("cacheManager");
		Cache systemCache = cacheManager.getCache("SysTokenCache");

		Cache.ValueWrapper v = systemCache.get(token);
		// No entry yields null, as does an entry whose stored map was null.
		if( null == v ) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> claimsMap = (Map<String, Object>)v.get();
		
		return claimsMap;
	}

	
	/**
	 * Round-trips a one-day token for a sample user and prints the parsed claims.
	 */
	public static void main(String[] args) {
		SecurityUser userInfo = new SecurityUser();
		userInfo.setUserName("1");
		userInfo.setPassWord("213123");
		String token = TokenUtil.createToken(userInfo);
			
		
		System.out.println(token);
		Claims claims = TokenUtil.parseToken(token);
		System.out.println(claims);
		System.out.println(claims.getId());
		System.out.println(claims.get("password"));
		
	}	

}
