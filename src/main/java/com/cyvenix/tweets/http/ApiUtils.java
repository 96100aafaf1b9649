/*
 * Holds the string constants that the app's networking and storage code share: a folder path on
 * external storage, the server host, relative endpoint paths, absolute page and WeChat API URLs,
 * and preference key names. Relative paths start with a slash and must be joined to
 * DEFAULT_BASE_URL by the caller, as RecommendFragment does with GETRECOMMENDLIST, because
 * HttpUtil sends URLs unchanged. FILE is computed once, when the class initialises, from
 * Environment.getExternalStorageDirectory. ACCESS_TOKEN and PERSONAL_TOKEN hold the same text, so
 * both name one stored preference entry.
 */
package com.cyvenix.tweets.http;

import android.os.Environment;

/**
 * API常量
 * 
 */
public class ApiUtils {
	/** sdcard保存路径 */
	public static final String FILE = Environment.getExternalStorageDirectory()
			.getPath() + "/tweets";
	/** 服务器接口链接 */
	public static final String DEFAULT_BASE_URL = "https://service.example";

	/**
	 * 开屏广告
	 */
	public static final String GETSTARTADVER = "/recommend/api/actions/user.php?a=getStartAdver";
	/**
	 * 文章列表
	 * 
	 */
	public static final String GETINDEX = "/recommend/api/actions/article.php?a=getIndex";
	/**
	 * 发送消息给关注者接口
	 * 
	 */
	public static final String SENDMSG = "/recommend/api/actions/base.php?a=send_msg";
	/**
	 * A relative path like those above. The server action is chosen by the a query parameter, here
	 * getAndroidVersion, and the full URL is DEFAULT_BASE_URL followed by this path.
	 */
	public static final String GETANDROIDVERSION = "/recommend/api/actions/user.php?a=getAndroidVersion";
	// 阅读列表
	public static final String GETREADLIST = "/recommend/api/actions/user.php?a=getReadList";
	// 推荐本列表
	public static final String GETRECOMMENDLIST = "/recommend/api/actions/user.php?a=getRecommendList";
	
	/**
	 * 用户最近分享文章列表
	 */
	public static final String GETUSERARTICLELIST = "/recommend/api/actions/user.php?a=getUserArticleList";
	
	// 添加浏览历史
	public static final String SETUSERARTICLELOG = "/recommend/api/actions/user.php?a=setUserArticleLog";
	// 分享文章
	public static final String SETUSERARTICLELIST = "/recommend/api/actions/user.php?a=setUserArticleList";

	// 获取微信头像
	public static final String GETWXUSERINFO = "https://api.weixin.qq.com/sns/userinfo?";

	/**
	 * Holds a bare word equal to its own name, not a path, unlike the endpoint constants around
	 * it.
	 */
	public static final String MEMBER = "MEMBER";
	/**
	 * 保存发送记录接口
	 */
	public static final String INSERTUSERINFOONE = "/recommend/api/actions/user.php?a=insertUserInfo1";
	/**
	 * 添加用户信息 
	 */
	public static final String INSERTUSERINFO = "/recommend/api/actions/user.php?a=insertUserInfo";
	/**
	 * 获取用户信息
	 */
	public static final String GETUSERINFO = "/recommend/api/actions/user.php?a=getUserInfo";
	/**
	 * 用户最近分享文章详情
	 */
	public static final String GETUSERARTICLEINFO = "/recommend/api/actions/user.php?a=getUserArticleInfo";
	
	/**
	 * 点击读过列表
	 */
	public static final String READARTICLE = "/recommend/api/actions/user.php?a=readArticle";
	
	/**
	 * 点击已发送列表
	 */
	public static final String SENDARTICLE = "/recommend/api/actions/user.php?a=sendArticle";
	
	/**
	 * 点击我的发送记录
	 */
	public static final String USERSENDLIST = "/recommend/api/actions/user.php?a=userSendList";
	/**
	 * 点击删除我的发送
	 */
	public static final String DELSEND = "/recommend/api/actions/user.php?a=delSend";
	
	/**
	 * 点击搜搜文章按钮
	 */
	public static final String SEARCHARTICLE = "/recommend/api/actions/user.php?a=searchArticle";
	
	/**
	 * 点击收藏文章
	 */
	public static final String COLLECTARTICLE = "/recommend/api/actions/user.php?a=collectArticle";
	
	/**
	 * 收藏列表
	 */
	public static final String USERCOLLECTLIST = "/recommend/api/actions/user.php?a=userCollectList";
	
	/**
	 * 删除收藏
	 */
	public static final String DELCOLLECT = "/recommend/api/actions/user.php?a=delCollect";
	/**
	 * 获得阅读记录的分享出处
	 */
	public static final String GETOVERLOG = "/recommend/api/actions/user.php?a=getOverLog";
	
	/**
	 * 接入排行榜
	 */
	public static final String GETUSERSORT = "/recommend/api/actions/user.php?a=getUserSort";
	
	/**
	 * 接入获取可选分类
	 */
	public static final String GETUSEREDIT = "/recommend/api/actions/web.php?a=getUserEdit";
	
	/**
	 * 设置用户广告
	 */
	public static final String SETUSERADVERTISEMENTLIST = "/recommend/api/actions/user.php?a=setUserAdvertisement";
	
	/**
	 * 取消用户广告
	 */
	public static final String UNSETUSERADVERTISEMENTLIST = "/recommend/api/actions/user.php?a=unsetUserAdvertisement";
	
	/**
	 * 公告
	 */
	public static final String GETADVERTISEMENTLIST = "/recommend/api/actions/user.php?a=getAdvertisementList";
	/**
	 * 删除公告
	 */
	public static final String DELETEADVERTISEMENT = "/recommend/api/actions/user.php?a=deleteAdvertisement";
	
	/**
	 * 回显手机号
	 */
	public static final String GETURLINFO = "/recommend/api/actions/user.php?a=getUrlInfo";
	/**
	 * 修改手机号
	 */
	public static final String UPDATEUSERMOBILE= "/recommend/api/actions/user.php?a=updateUserMobile";
	/**
	 * 获取最新文章的
	 */
	public static final String GETNEWARTICLE= "/recommend/api/actions/article.php?a=getNewArticle";
	/**
	 * 获取我的收藏分类
	 */
	public static final String GETUSERINFOTODAY= "/recommend/api/actions/user.php?a=getUserInfoToday";
	/**
	 * 获取我的发送各个分类接口
	 */
	public static final String GETARTICLESORT= "/recommend/api/actions/user.php?a=getArticleSort";
	
	//底部广告
	public static final String advertBottom="/recommend/api/actions/user.php?a=insertUserDownAdvertisement";
	//全屏广告
	public static final String advertFull="/recommend/api/actions/user.php?a=insertUserStartAdvertisement";


	/** ACCESS_TOKEN的缓存文件 */
	public static final String ACCESS_TOKEN = "PERSONAL_TOKEN";
 
	/** 得到微信的AccessToken */
	public static final String GET_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?";

	/** JSapi的缓存文件 */
	public static final String PERSONAL_TOKEN = "PERSONAL_TOKEN";
	/**
	 * 真正打开图片链接
	 */
	public static final String SHARE_IMG = "https://service.example/recommend/tweets_assistant/share/share.html";
	/**
	 * A full URL whose host repeats DEFAULT_BASE_URL literally and which differs from SHARE_IMG
	 * only in the file name. A change of server host must be made here as well as in
	 * DEFAULT_BASE_URL.
	 */
	public static final String SHARE_IMG1 = "https://service.example/recommend/tweets_assistant/share/share1.html";

	/**
	 * ORDER through TIP are complete page URLs on the same host as DEFAULT_BASE_URL. They are
	 * written out in full rather than built from it, so callers use them directly without adding a
	 * prefix.
	 */
	public static final String ORDER = "https://service.example/recommend/tweets_assistant/order1.html";
	public static final String COURSE = "https://service.example/recommend/tweets_assistant/guide/index.html";
	public static final String SHARE = "https://service.example/recommend/tweets_assistant/share.html";
	public static final String CALLWE = "https://service.example/recommend/tweets_assistant/contact.html";
	public static final String RECOM = "https://service.example/recommend/tweets_assistant/recom1.html";
	public static final String TIP = "https://service.example/recommend/tweets_assistant/tip.html";
	
	/**
	 * ARTICLE_SHARE names a static .html page and ARTICLE_EDIT a .php script on the same host;
	 * both are absolute and need no prefix.
	 */
	public static final String ARTICLE_SHARE="https://service.example/recommend/tweets_assistant/preview.html";
	public static final String ARTICLE_EDIT="https://service.example/recommend/tweets_assistant/article_edit.php";
	
	/**
	 * 上传图片
	 */
	public static final String uploadPic= "/recommend/api/actions/base.php?a=uploadFile";
	
	/** 得到微信的刷新AccessToken */
	public static final String GET_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";

	/** 微信返回的用户唯一标识 */
	public static final String UNIONID = "UNIONID";

	/** 微信返回的openID */
	public static final String OPENID = "OPENID";

	/** APP登陆的用户ID */
	public static final String USER_ID = "USER_ID";

	/** 用户头像 */
	public static final String HEADIMGURL = "headimgurl";

	/**
	 * Lowercase like HEADIMGURL, while the other key names here are uppercase; the exact text
	 * matters wherever it is used as a key.
	 */
	public static final String NICKNAME = "nickname";
	
	/**
	 * The key text equals the constant's name, as it does for USER_ID, OPENID and UNIONID.
	 */
	public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
	
	/**
	 * A relative path on user.php, joined to DEFAULT_BASE_URL like the other action paths.
	 */
	public static final String GETSHARE = "/recommend/api/actions/user.php?a=getShare";

}
