/*
 * Hands out Retrofit service proxies for the app's HTTP interfaces, with one static getter per
 * proxy. Each getter creates its proxy on the first call and stores it in a static field. It then
 * returns that same object on every later call, so all callers share one proxy per field for the
 * life of the process. The proxies differ mainly in which Retrofit instance builds them: the
 * default one from RetrofitInstance, one built for Cmd.HttpUrls, the web one for Cmd.HttpWebUrl,
 * the image one for a caller's url, or, for IMyWealth, one built here on Cmd.HttpUrl. The same
 * interface can therefore sit in several fields, each bound to a different base URL, and callers
 * pick the endpoint by picking the getter.
 */
package cn.galvorix.common.http;

import cn.galvorix.interfaces.ICalendar;
import cn.galvorix.interfaces.ICoinResource;
import cn.galvorix.interfaces.IContactsResource;
import cn.galvorix.interfaces.IDayListenResource;
import cn.galvorix.interfaces.IDownFile;
import cn.galvorix.interfaces.IEntrepreneurResource;
import cn.galvorix.interfaces.IGroupResource;
import cn.galvorix.interfaces.IHomeResource;
import cn.galvorix.interfaces.ILivePlaying;
import cn.galvorix.interfaces.IMeetingResource;
import cn.galvorix.interfaces.IMyWealth;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.interfaces.IOrgResource;
import cn.galvorix.interfaces.IPayResource;
import cn.galvorix.interfaces.IRedbagResource;
import cn.galvorix.interfaces.IResource;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.interfaces.ISignResource;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.interfaces.IToDoResource;
import cn.galvorix.interfaces.IUploadFile;
import cn.galvorix.interfaces.IUserResource;
import cn.galvorix.utils.Cmd;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UtilHttpRequest
{
    /**
     * Each field starts null and is assigned only inside its own getter, only while it is still
     * null, so once set it is never replaced.
     */
    private static ISignResource newsISignResource=null;
    private static IDayListenResource newsIDayListenResource=null;
    /**
     * Two IMeetingResource proxies: newsIMeetingResources is built on Cmd.HttpUrls, and
     * newsIMeetingResource on the default Retrofit instance.
     */
    private static IMeetingResource newsIMeetingResources=null;
    private static IMeetingResource newsIMeetingResource=null;
    private static IResource newsIResource=null;
    /**
     * Three INewsResource proxies, in order: the default instance, Cmd.HttpUrls, and the web
     * instance on Cmd.HttpWebUrl.
     */
    private static INewsResource newsINewsResource=null;
    private static INewsResource newsINewsResources=null;
    private static INewsResource newsINewsResourcess=null;
    /**
     * newsITechnologyResource uses the default instance and newsITechnologyResources uses
     * Cmd.HttpUrls.
     */
    private static ITechnologyResource newsITechnologyResource=null;
    private static ITechnologyResource newsITechnologyResources=null;
    /**
     * newsIUploadFile uses the default instance, while newsIUploadFileWithUrl uses the image
     * instance built from the url given on the first call to getIUploadFile(String).
     */
    private static IUploadFile newsIUploadFile=null;
    private static IUploadFile newsIUploadFileWithUrl=null;
    private static IContactsResource contactsResource=null;
    private static IToDoResource toDoResource=null;
    private static IHomeResource newsIHomeResource=null;
    /**
     * newsIServerResource is bound to Cmd.HttpUrls, and newsIServerResources to Cmd.HttpWebUrl
     * through the ordinary, non-web factory method.
     */
    private static IServerResource newsIServerResource=null;
    private static IServerResource newsIServerResources=null;
    private static ICalendar newsICalendar=null;
    private static ICoinResource newsICoinResource=null;
    private static IRedbagResource newsIRedbagResource=null;
    private static IUserResource newsIUserResource=null;
    private static IMyWealth newsIMyWealth=null;
    /**
     * Holds the IEntrepreneurResource proxy.
     */
    private static IEntrepreneurResource newsResource=null;
    private static IGroupResource newsIGroupResource=null;
    private static IDownFile downFile=null;
    private static IPayResource mIPayResource=null;
    private static ILivePlaying newsILiving=null;
    private static IOrgResource newsIOrgResource=null;

    /**
     * Same lazy pattern as every getter below: test the field, build the proxy only when it is
     * null, then return the field. If building throws, the field stays null and the next call
     * tries again.
     */
    public static ICalendar getICalendar()
    {
        if (newsICalendar == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
             newsICalendar = retrofit.create(ICalendar.class);
        }
        return newsICalendar;
    }
    public static IDayListenResource getIDayListenResource()
    {
        if (newsIDayListenResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
            newsIDayListenResource = retrofit.create(IDayListenResource.class);
        }
        return newsIDayListenResource;
    }
    public static ISignResource getISignResource()
    {
        if (newsISignResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
            newsISignResource = retrofit.create(ISignResource.class);
        }
        return newsISignResource;
    }
    /**
     * Bound to the default Retrofit instance, whereas getIMeetingResources returns a separate
     * proxy of the same interface on Cmd.HttpUrls.
     */
    public static IMeetingResource getIMeetingResource()
    {
        if (newsIMeetingResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance();
            // 声明实体类代理的请求接口
            newsIMeetingResource = retrofit.create(IMeetingResource.class);
        }
        return newsIMeetingResource;
    }
    public static IMeetingResource getIMeetingResources()
    {
        if (newsIMeetingResources == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
            newsIMeetingResources = retrofit.create(IMeetingResource.class);
        }
        return newsIMeetingResources;
    }
    /**
     * Unlike the other getters, this one builds its Retrofit directly instead of through
     * RetrofitInstance. It uses Cmd.HttpUrl (not Cmd.HttpUrls) and only a Gson converter, so
     * nothing configured in RetrofitInstance applies to these calls.
     */
    public static IMyWealth getIMyWealth()
    {
        if (newsIMyWealth == null)
        {
            // baseUrl throws IllegalArgumentException if Cmd.HttpUrl is malformed or its path does
            // not end in a slash, and newsIMyWealth then stays null.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Cmd.HttpUrl)// 设置主机名
                    .addConverterFactory(GsonConverterFactory.create())// 设置数据解析器
                    .build();
            // 声明实体类代理的请求接口
            newsIMyWealth = retrofit.create(IMyWealth.class);
        }
        return newsIMyWealth;
    }
    public static INewsResource getINewsResource()
    {
        if (newsINewsResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance();
            // 声明实体类代理的请求接口
            newsINewsResource = retrofit.create(INewsResource.class);
        }
        return newsINewsResource;
    }
    /**
     * Uses the web factory on Cmd.HttpWebUrl. Compare getIServerResources, which passes the same
     * URL to the ordinary factory instead.
     */
    public static INewsResource getINewsResourcess()
    {
        if (newsINewsResourcess == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstanceWeb(Cmd.HttpWebUrl);
            // 声明实体类代理的请求接口
            newsINewsResourcess = retrofit.create(INewsResource.class);
        }
        return newsINewsResourcess;
    }
    public static INewsResource getINewsResources()
    {
        if (newsINewsResources == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
            newsINewsResources = retrofit.create(INewsResource.class);
        }
        return newsINewsResources;
    }
    /**
     * Shares the default Retrofit instance, and its cached proxy is separate from the one the url
     * overload below keeps.
     */
    public static IUploadFile getIUploadFile()
    {
        if (newsIUploadFile == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance();
            newsIUploadFile = retrofit.create(IUploadFile.class);
        }
        return newsIUploadFile;
    }
    /**
     * Only the url passed on the first call is used. Every later call returns that same proxy
     * whatever url it passes: a first call with "a/" and a second with "b/" both get the proxy for
     * "a/".
     */
    public static IUploadFile getIUploadFile(String url)
    {
        if (newsIUploadFileWithUrl == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstanceImage(url);
            newsIUploadFileWithUrl = retrofit.create(IUploadFile.class);
        }
        return newsIUploadFileWithUrl;
    }
    
    public static IContactsResource getIContactsResource()
    {
        if (contactsResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance();
            contactsResource = retrofit.create(IContactsResource.class);
        }
        return contactsResource;
    }


    public static ITechnologyResource getITechnologyResource()
    {
        if (newsITechnologyResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance();
            // 声明实体类代理的请求接口
            newsITechnologyResource = retrofit.create(ITechnologyResource.class);
        }
        return newsITechnologyResource;
    }

    public static ITechnologyResource getITechnologyResources()
    {
        if (newsITechnologyResources == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
            newsITechnologyResources = retrofit.create(ITechnologyResource.class);
        }
        return newsITechnologyResources;
    }
    public static IToDoResource getIToDoResource()
    {
        if (toDoResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance();
            toDoResource = retrofit.create(IToDoResource.class);
        }
        return toDoResource;
    }
    public static IServerResource getIServerResource()
    {
        if (newsIServerResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
            newsIServerResource = retrofit.create(IServerResource.class);
        }
        return newsIServerResource;
    }
    public static IResource getIResource()
    {
        if (newsIResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
            newsIResource = retrofit.create(IResource.class);
        }
        return newsIResource;
    }
    public static IServerResource getIServerResources()
    {
        if (newsIServerResources == null)
        {
            // Cmd.HttpWebUrl goes to GetRetrofitInstance here, not to GetRetrofitInstanceWeb as in
            // getINewsResourcess and getIPayResource.
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpWebUrl);
            // 声明实体类代理的请求接口
            newsIServerResources = retrofit.create(IServerResource.class);
        }
        return newsIServerResources;
    }


    public static IHomeResource getIHomeResource()
    {
        if (newsIHomeResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            // 声明实体类代理的请求接口
            newsIHomeResource = retrofit.create(IHomeResource.class);
        }
        return newsIHomeResource;
    }
    public static ICoinResource getICoinResource()
    {
        if (newsICoinResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance();
            newsICoinResource = retrofit.create(ICoinResource.class);
        }
        return newsICoinResource;
    }

    public static IOrgResource getIOrgResource()
    {
        if (newsIOrgResource == null)
        {
            Retrofit retrofit = RetrofitInstance.GetRetrofitInstance();
            // 声明实体类代理的请求接口
            newsIOrgResource = retrofit.create(IOrgResource.class);
        }
        return newsIOrgResource;
    }

    public static IDownFile getIDownFile(){
        if(downFile==null){
            Retrofit retrofit=RetrofitInstance.GetRetrofitInstance();
            downFile=retrofit.create(IDownFile.class);
        }
        return downFile;
    }
    public static IRedbagResource getIRedbagResource(){
        if(newsIRedbagResource==null){
            Retrofit retrofit=RetrofitInstance.GetRetrofitInstance();
            newsIRedbagResource=retrofit.create(IRedbagResource.class);
        }
        return newsIRedbagResource;
    }
    public static IUserResource getIUserResource(){
        if(newsIUserResource==null){
            Retrofit retrofit=RetrofitInstance.GetRetrofitInstance();
            newsIUserResource=retrofit.create(IUserResource.class);
        }
        return newsIUserResource;
    }

    /**
     * Bound to Cmd.HttpUrls, while the two getters after it use the default instance.
     */
    public static IEntrepreneurResource getIEntrepreneurResource(){
        if(newsResource==null){
            Retrofit mretrofit=RetrofitInstance.GetRetrofitInstance(Cmd.HttpUrls);
            newsResource=mretrofit.create(IEntrepreneurResource.class);
        }
        return newsResource;
    }
    public static IGroupResource getIGroupResource(){
        if(newsIGroupResource==null){
            Retrofit r=RetrofitInstance.GetRetrofitInstance();
            newsIGroupResource=r.create(IGroupResource.class);
        }
        return newsIGroupResource;
    }

    public static ILivePlaying getILiveing(){
        if(newsILiving==null){
            Retrofit r=RetrofitInstance.GetRetrofitInstance();
            newsILiving=r.create(ILivePlaying.class);
        }
        return newsILiving;
    }

    /**
     * Pay requests go through the web factory on Cmd.HttpWebUrl, the same base as
     * getINewsResourcess.
     */
    public static IPayResource getIPayResource(){
        if(mIPayResource==null){
            Retrofit retrofit=RetrofitInstance.GetRetrofitInstanceWeb(Cmd.HttpWebUrl);
            mIPayResource=retrofit.create(IPayResource.class);
        }
        return mIPayResource;
    }
}
