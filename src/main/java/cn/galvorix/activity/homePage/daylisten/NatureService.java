/*
 * Plays a list of ImsEverydayListen audio entries through one MediaPlayer in a bound service and
 * reports its state to the UI with broadcasts. A caller binds, gets a NatureBinder and calls
 * startPlay with a list, a track index and a start offset. play resets the player and uses the
 * local copy under CMTool.EVERY_DAY_LISTEN when its size matches filSize; otherwise it streams the
 * URL and downloads the file on a background thread. Handler messages send the broadcasts:
 * progress repeats every second while m_bIsPlaying holds, duration is sent once prepared, and the
 * current track is sent on each index change. When a track finishes, the listener picks the next
 * one by m_nCurrentMode, and pause and resume pass through m_nMainCurrentMusic and
 * m_nMainCurrentPosition.
 */
package cn.galvorix.activity.homePage.daylisten;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.galvorix.model.ImsEverydayListen;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.FileUtils;
import cn.galvorix.view.HttpDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*service可以通过调用者将音频源传进来,开始播放,可以通过暂停，停止和调节进度
*/
public class NatureService extends Service{
	private MediaPlayer m_mediaPlayer;//媒体播放器
	/**
	 * play sets this to true, while stop and pouse set it to false; it gates both the progress
	 * loop and the completion listener's choice of the next track.
	 */
	private boolean m_bIsPlaying = true;//是否播放标志
	/**
	 * Offset in milliseconds that onPrepared seeks to; play sets it from its second argument.
	 */
	private int m_nCurrentPosition;//当前播放进度
	
	private String m_szSrc;//存放地址  
	/**
	 * m_szFileName holds the full URL, and m_fileName holds its last path segment, which is used
	 * as the cache file name under m_szSrc.
	 */
	private String m_szFileName;
	private String m_fileName;
	
	/**
	 * startPlay replaces this list only when it is given a list that is not already fully
	 * contained in it.
	 */
	private List<ImsEverydayListen> m_musicList = new ArrayList<ImsEverydayListen>();//音乐实体列表
	private Binder m_natureBinder = new NatureBinder();//中间人
	public static final int MODE_ONE_LOOP = 0;//循环模式:单曲循环
	public static final int MODE_ALL_LOOP = 1;//全部循环
	public static final int MODE_RANDOM = 2;//随机循环
	public static final int MODE_SEQUENCE = 3;//顺序循环
	private int m_nCurrentMode = MODE_SEQUENCE;//当前循环模式
	
	/**
	 * pouse saves these two values and start reads them, so a resume returns to the same track and
	 * offset.
	 */
	private int m_nMainCurrentMusic = 0;//主界面当前音乐播放位置
	private int m_nMainCurrentPosition = 0;//主界面当前播放进度
	public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.example.nature.UPDATE_CURRENT_MUSIC";//广播常量,用来标识传回来的信息类型
	public static final String ACTION_UPDATE_PROGRESS = "com.example.nature.UPDATE_PROGRESS";
	public static final String ACTION_UPDATE_DURATION = "com.example.nature.UPDATE_DURATION";
	public static final String ACTION_UPDATE_CURRENT_MUSIC_ENTITY = "com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY";//传回来的是实体
	public static final String ACTION_UPDATE_DURATION_ENTITY = "com.example.nature.UPDATE_DURATION_ENTITY";
	public static final String ACTION_UPDATE_PROGRESS_ENTITY = "com.example.nature.UPDATE_PROGRESS_ENTITY";	
	
	/**
	 * The what codes that handleMessage dispatches on; each code maps to one broadcast method.
	 */
	private static final int m_nUpdateProgress = 1;//Handler常量,用来更新进度状态
	private static final int m_nUpdateCurrentMusic = 2;	//用来更新当前播放音乐的状态
	private static final int m_nUpdateDuration = 3;//用来更新音频总时长
	private Handler handler = new Handler(){//接收消息,用来更新
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case m_nUpdateProgress://更新进度
					toUpdateProgress();
					break;
				case m_nUpdateCurrentMusic://更新当前音乐
					toUpdateCurrentMusic();
					break;
				case m_nUpdateDuration:
					toUpdateDuration();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Each broadcast puts its value under the action string itself and puts the current entry
	 * under the matching _ENTITY key.
	 */
	private void toUpdateProgress(){//获得当前音乐进度，并发送广播
		if(m_mediaPlayer != null && m_bIsPlaying){
			int currentPosition = m_mediaPlayer.getCurrentPosition();//获得进度
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_PROGRESS);
			intent.putExtra(ACTION_UPDATE_PROGRESS, currentPosition);//当前播放进度
			intent.putExtra(ACTION_UPDATE_PROGRESS_ENTITY, m_musicList.get(m_nCurrentMusic));//音频实体
			sendBroadcast(intent);//发送广播
			
			// Because the method reposts itself, one message starts a loop that ends only when
			// m_bIsPlaying is false or the player is null.
			handler.sendEmptyMessageDelayed(m_nUpdateProgress, 1000);//每隔1s发一个句柄
		}
	}
	
	private void toUpdateDuration(){//传入音频放的总时长
		if(!StringUtils.isEmpty(m_musicList) && m_mediaPlayer != null){
			int nDuration = m_mediaPlayer.getDuration();//获得音频总时长
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_DURATION);
			intent.putExtra(ACTION_UPDATE_DURATION, nDuration);
			intent.putExtra(ACTION_UPDATE_DURATION_ENTITY, m_musicList.get(m_nCurrentMusic));
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Returns 0 when no player exists, such as after onDestroy.
	 */
	public int getDuration(){
		return m_mediaPlayer!=null?m_mediaPlayer.getDuration():0;
	}
	
	private void toUpdateCurrentMusic(){//更新音频播放状态,获得当前正在播放的音频编号和音频实体并发送到活动当中来
		if(!StringUtils.isEmpty(m_musicList)){
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_CURRENT_MUSIC);
			intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC, m_nCurrentMusic);
			intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC_ENTITY, m_musicList.get(m_nCurrentMusic));
			sendBroadcast(intent);
		}
	}
	/**
	 * Index into m_musicList; it changes only through setCurrentMusic.
	 */
	private int m_nCurrentMusic;//当前音乐
	
	@Override
	public void onCreate() {//服务创建时调用,初始化媒体播放器
		initMediaPlayer();
		super.onCreate();
	}
	@Override
	public void onDestroy() {//销毁服务时调用,释放资源
		if(m_mediaPlayer !=null){
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}
	private void initMediaPlayer(){//初始化媒体播放器
		m_mediaPlayer = new MediaPlayer();
		m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {//播放器准备就绪时调用
				// The player starts and then seeks, so play(2, 30000) resumes the third entry at
				// 30 seconds.
				m_mediaPlayer.start();
				m_mediaPlayer.seekTo(m_nCurrentPosition);//播放从当前位置开始
				handler.sendEmptyMessage(m_nUpdateDuration);//发消息更新音频总时长
			}
		});
		m_mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {//当前音乐播放完毕调用
				// The position is read before the mode switch; in sequence mode the service
				// advances only if this value is above 0.
				int nPosition = mp.getCurrentPosition();
				if(m_bIsPlaying){
					switch(m_nCurrentMode){
						case MODE_ONE_LOOP:
							// Restarts the same prepared track without a reset, so no new duration
							// or current-music broadcast is sent.
							m_mediaPlayer.start();
							break;
						case MODE_ALL_LOOP:
							// The modulo wraps the index: with 5 tracks at index 4, (4 + 1) % 5 =
							// 0.
							play((m_nCurrentMusic + 1) % m_musicList.size(), 0);
							break;
						case MODE_RANDOM:
							play(getRandomPosition(), 0);
							break;
						case MODE_SEQUENCE:
							if(m_nCurrentMusic < m_musicList.size() && nPosition > 0){
								playNext();
							}
							break;
						default:
							break;
					}
				}
			}
		});
	}
	
	private void setCurrentMusic(int pCurrentMusic){
		m_nCurrentMusic = pCurrentMusic;
		handler.sendEmptyMessage(m_nUpdateCurrentMusic);
	}
	private int getRandomPosition(){//产生随机位置
		// Math.random() returns a value in [0, 1), so the result lies in 0..size-1; with 4 tracks,
		// 0.9 gives 3. The same track can come up again.
		int nRandomPosition = (int) (Math.random() * m_musicList.size());
		return nRandomPosition;
	}
	private void play(int pCurrentMusic, int pCurrentPosition){//播放音乐 
		m_nCurrentPosition = pCurrentPosition;//记录当前播放进度
		m_bIsPlaying = true;
		setCurrentMusic(pCurrentMusic);//记录当前音乐编号
		// reset returns the player to idle so that setDataSource can be called again for the new
		// track.
		m_mediaPlayer.reset();
		try{
			m_szSrc = CMTool.EVERY_DAY_LISTEN;//存放音频源的地方
			if(!(m_musicList.get(pCurrentMusic).filePath.toString().contains("http://") || m_musicList.get(pCurrentMusic).filePath.toString().contains("https://"))){
				m_szFileName="http://" + m_musicList.get(pCurrentMusic).filePath.toString();
			}else{
				m_szFileName=m_musicList.get(pCurrentMusic).filePath.toString();
			}
			
		    /*获得原始的文件名*/
		    File file =new File(m_szFileName);
		    m_fileName = file.getName();
			FileUtils fileUtils = new FileUtils();
			File fileDownload = new File(m_szSrc + m_fileName);
			//文件存在，先比较文件大小文件大小相同不删除，否则删除
			if(fileUtils.isExist(m_szSrc + m_fileName))
			{
				// The expected size comes from the entry's filSize; a mismatch, such as a partial
				// earlier download, deletes the cached file.
				long systemFile = m_musicList.get(pCurrentMusic).filSize;
				long ulfileDownload = fileDownload.length();
				if(systemFile != ulfileDownload)
				{
				 fileDownload.delete(); 
				}	
			}
			//判断文件存在不存在，存在从存放地址中提取文件，否则从网络播放并下载
			if(fileUtils.isExist(m_szSrc + m_fileName)){
				m_mediaPlayer.setDataSource(m_szSrc + m_fileName);
			}else{
				if(!(m_musicList.get(pCurrentMusic).filePath.toString().contains("http://") || m_musicList.get(pCurrentMusic).filePath.toString().contains("https://"))){
					m_mediaPlayer.setDataSource("http://" + m_musicList.get(pCurrentMusic).filePath);
				}else{					
					m_mediaPlayer.setDataSource(m_musicList.get(pCurrentMusic).filePath);
				}
				// The download runs while the player streams the same URL; a failure is only
				// printed, and the next play checks the size again.
				Thread thread = new Thread(){
					   public void run() {
					       try
					       {
					       HttpDownloader httpDownloader=new HttpDownloader();
					              httpDownloader.download(m_szFileName, m_szSrc, m_fileName);
					           }
					    catch(Exception e)
					     {
					              e.printStackTrace();
					            }
					       
					        };
					    };
				  thread.start(); //从网络获取音频
			}
			// prepareAsync returns at once; playback begins later in onPrepared.
			m_mediaPlayer.prepareAsync();
			// Starts the one-second progress loop for this track.
			handler.sendEmptyMessage(m_nUpdateProgress);//音频进度条自动开始
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void stop(){//停止播放
		m_mediaPlayer.stop();
		m_bIsPlaying = false;
	}
	
	/**
	 * The completion listener calls this only in sequence mode; the other modes are handled here
	 * for direct callers.
	 */
	private void playNext(){//按当前循环模式播放下一首音频
		switch(m_nCurrentMode){
			case MODE_ONE_LOOP:
				play(m_nCurrentMusic, 0);
				break;
			case MODE_ALL_LOOP:
				if(((m_nCurrentMusic + 1) == m_musicList.size()))
				{
					play(0, 0);
				}else{
					play(m_nCurrentMusic + 1, 0);
				}
				break;
			case MODE_RANDOM:
				play(getRandomPosition(), 0);
				break;
			case MODE_SEQUENCE:
				// At the last track in sequence mode, the player is reset, three string events are
				// posted and a toast is shown, so nothing plays afterwards.
				if(((m_nCurrentMusic + 1) == m_musicList.size())){					
					m_mediaPlayer.reset();
					EventBus.getDefault().post("MainHideWindow");
					EventBus.getDefault().post("DayListenActivity");
					EventBus.getDefault().post("MainPageNewActivity");
					CMTool.toast("向下已无音频");
				}else{
						// A missing network only shows a toast; play still runs and may fail
						// inside its catch.
						if(!CMTool.CheckNetwork(this)){
							CMTool.toast("网络请求异常，请稍后重试！");
						}
					play(m_nCurrentMusic + 1, 0);
					// play has already updated m_nCurrentMusic through setCurrentMusic, so this
					// posts the new entry.
					EventBus.getDefault().post(m_musicList.get(m_nCurrentMusic));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_natureBinder;//这个中间人可以被绑定
	}
	public class NatureBinder extends Binder{
		public void startPlay(int pCurrentMusic, int pCurrentPosition, List<ImsEverydayListen> pMusicList){
			// A null list or a list whose entries are all already present keeps the current list,
			// and play runs on it as is.
			if(pMusicList != null && !(m_musicList.containsAll(pMusicList))){
				m_musicList.clear();
				m_musicList.addAll(pMusicList);
			}
			play(pCurrentMusic, pCurrentPosition);
		}
		
		public void stopPlay(List<ImsEverydayListen> pMusicList){
			// This records no position or index, so a later start resumes from the last pouse
			// values.
			stop();
		}
		
		public void pouse(){
			// Read before stop(), so this is the position the player reports while still playing;
			// start() resumes from it through play and seekTo.
			m_nMainCurrentPosition = m_mediaPlayer.getCurrentPosition();
			m_mediaPlayer.stop();
			m_bIsPlaying = false;
			m_nMainCurrentMusic = m_nCurrentMusic;
		}
		
		public void start(){
			m_bIsPlaying = true;
			// Resuming is a full play: the source is prepared again and onPrepared seeks to the
			// saved offset.
			startPlay(m_nMainCurrentMusic, m_nMainCurrentPosition, m_musicList);
		}
		
		public boolean isPlaying(){
			return m_bIsPlaying;
		}
		
		public void notifyActivity(){
			// Sends both broadcasts at once, outside the handler, so a newly bound screen can get
			// the current track and duration.
			toUpdateCurrentMusic();
			toUpdateDuration();
		}
	}
}
