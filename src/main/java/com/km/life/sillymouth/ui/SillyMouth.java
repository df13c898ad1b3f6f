/*
 * Listens to the microphone and, while the user speaks, animates a mouth image through a cycle of
 * lip frames and saves the loud samples as raw 16-bit PCM to a cache file. onStart schedules a 300
 * ms frame timer and launches an image loader. The loader decodes the frame set chosen by the
 * static type, clears loading and then starts the recorder task. The recorder and the timer change
 * shared fields such as recording and currentBottom from background threads and post empty
 * messages to the handler, which draws the matching frame on the UI thread. onStop clears on and
 * running so the recorder loop ends, cancels the timer and loader, and frees the bitmaps and the
 * microphone.
 */
package com.km.life.sillymouth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.common.AudioClip;
import com.km.life.sillymouth.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SillyMouth extends Activity {
	/**
	 * Fires TalkingFrameTask every 300 ms; a new one is made in each onStart and cancelled in
	 * onStop.
	 */
	Timer talkingTiming ;
	private static final String TAG = "KM";
	private AudioRecord audioRecord;
	   /**
	    * Screen-dim wake lock, held between onStart and onStop so the display stays on while
	    * listening.
	    */
	   private PowerManager.WakeLock mWakeLock;
	int boredCurrent=0;
	  /**
	   * Set in onStart so that the first handler message after loading shows the view with the
	   * resting frame.
	   */
	  boolean firstTime=false;
	   ImageView bottomImgView ; 
	   /**
	    * Resource ids of the current frame set, chosen by type in the loader.
	    */
	   int[] talkingAnimation=null;
	   Timer soundPoler;
	   Bitmap  loadingImg;
	   /**
	    * True from onStart until the loader has decoded all frames; the handler draws nothing
	    * while it is set.
	    */
	   boolean loading=true;
	   /**
	    * Index into talkingBMP of the frame shown while recording, advanced by the frame timer.
	    */
	   int currentBottom=0;
	   int danceTimes=0;
	/**
	 * While any of talkingActive, hurtActive, danceActive or danceMusicEnding is set, the recorder
	 * sleeps one second per loop instead of reading the microphone.
	 */
	public boolean talkingActive=false;

	public boolean talkingDone=false;
	public boolean hurtActive=false;

	public boolean danceActive=false;
	public boolean boredActive=false;
	public static boolean danceMusicEnding=false;
	/**
	 * Frame set the next loader decodes: 1 picks four lip frames, and 2 and 3 pick six each.
	 * StarterScreen sets it before starting this activity.
	 */
	public static int type=1;
    public void moreApps(View v){
		Log.v(TAG,"Select More Apps");
		startActivity(new Intent(this,MoreApps.class));
    }
	   /**
	    * Decoded frames; index 0 is also the resting image held in normal.
	    */
	   Bitmap[] talkingBMP;
	   Bitmap normal ;
	   /**
	    * Both on and running must stay true for the recorder loop to continue.
	    */
	   boolean on=true;
	   /**
	    * True from a loud read that starts a recording until the quiet read that ends it; the
	    * frame timer only animates while it is set.
	    */
	   boolean recording=false;
	   boolean reset=false;
	   /**
	    * Truncated and rewritten each time a recording begins, so it holds only the latest
	    * utterance.
	    */
	   File  recordingFile;
	/**
	 * The recorder skips reads for one second after either of these timestamps.
	 */
	private long lastSoundPlay= System.currentTimeMillis();
	public long lastDancePlay= System.currentTimeMillis(); 
	   Handler handler=null;
	   ImageLoaderTask imgLoader;
	   public void onCreate(Bundle saveInstanceState) {
			super.onCreate(saveInstanceState);
			setContentView(R.layout.player);
			
		  
			bottomImgView = findViewById(R.id.bottomRightView);

			  try {
				  // createTempFile picks a unique name in the app cache directory; a failure
				  // aborts onCreate.
				  recordingFile = File.createTempFile("recording", ".pcm", getCacheDir());

				} catch (IOException e) {
				    throw new RuntimeException("Couldn't create file on SD card", e);
				}
			 // Runs on the UI thread; every message is empty, so each one just redraws from the
			 // current shared fields.
			 handler=new Handler(){
					public void handleMessage(Message msg){

						if(!loading){
						if(firstTime){

						
							if(bottomImgView.getVisibility()!=View.VISIBLE){
								bottomImgView.setVisibility(View.VISIBLE);
								
							}
							bottomImgView.setImageBitmap(normal);
							bottomImgView.invalidate();
							firstTime=false;
						}
						try {
							// Outside a recording the last drawn frame stays on screen.
							if(recording ){
								
								bottomImgView.setImageBitmap(talkingBMP[currentBottom]);
								bottomImgView.invalidate();
							}
							
								
							
							
								

						} catch (Exception e) {
							e.printStackTrace();
						}
						}
					
					}


				};
	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			    this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Silly Mouth");
			    
			    Toast.makeText(this, "You can start talking with silly month", Toast.LENGTH_LONG).show();
					}
	 protected AudioClip getAudioClip(int id) {
	    	return new AudioClip(SillyMouth.this,id);
		}
	public void onStart() {
		super.onStart();
		danceMusicEnding=false;
		firstTime=true;
		loading=true;
		danceActive=false;
	
		 talkingTiming = new Timer();
		 // Starts now with a 300 ms period; the task only sends a redraw while recording.
		 talkingTiming.schedule(new TalkingFrameTask(),new Date(),300);
		 if (!mWakeLock.isHeld()){
			 mWakeLock.acquire();
		 }
	// Reset so the animation restarts from the resting frame.
	currentBottom=0;
			imgLoader=new ImageLoaderTask();
			// The loader, not onStart, starts the recorder once the frames are ready.
			imgLoader.execute();


		
		
	

	}
	  public void onStop() {
	    	super.onStop();
	    	// Clearing these makes the recorder leave its loop at the next check.
	    	on=false;
	    	running = false;
	    	// A loader still decoding then skips onPostExecute, so it starts no recorder.
	    	imgLoader.cancel(false);
	    	if (mWakeLock.isHeld()){
	    		mWakeLock.release();
	    	}
	    	try {
				talkingTiming.cancel();
			} catch (Throwable e) {
			}
	    	try {
				soundPoler.cancel();
			} catch (Throwable e) {
			}
	    	try {
				bottomImgView.setVisibility(View.GONE);
			} catch (Throwable e) {
			}
	    	normal=null;
	    	
	    	try {
	    		// Each frame is recycled; exceptions here, such as a null array, are ignored.
	    		for(int x=0; x<talkingBMP.length;x++){
					talkingBMP[x].recycle();
					talkingBMP[x]=null;
				}
			} catch (Throwable e) {
			}
	    	
	    	
	    	
	    	try {
	    	// The recorder may already have stopped, released and nulled audioRecord; the catches
	    	// ignore that case.
	    	audioRecord.stop();
	    	} catch (Exception e) {
				
			}
	    	try {
				audioRecord.release();
			} catch (Exception e) {
			}
	    	audioRecord=null;
	    	
	}
	   /**
	    * Sample rate in Hz for the mono 16-bit capture.
	    */
	   int frequency = 11025;

	      int outfrequency = frequency * 2;
	         int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	         int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	          boolean running=false ;
	        boolean firstMiss=false;
	        boolean firstRecord=false;
	    
		/**
		 * Quietest average decibel level seen after the warm-up reads. It starts at 0 and only
		 * falls, so it tracks the noise floor: reads of -45, -50 and -48 leave it at -50.
		 */
		int minimumSound=0;
		/**
		 * Reads since the loader last finished; the first five only warm up.
		 */
		int recordNumber=0;
	      /**
	       * Background loop that reads the microphone, measures each buffer's level against the
	       * noise floor and writes the loud stretches to recordingFile.
	       */
	      private class Recorder extends AsyncTask<Void, Integer, Void> {
	          protected Void doInBackground(Void... params) {
	             try{
	             // getMinBufferSize returns a size in bytes, and the same number is used as the
	             // count of shorts in the buffer and per read.
	             int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
	              audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
	            		  frequency, channelConfiguration, audioEncoding,
	                     bufferSize);
	      
	              short[] buffer = new short[bufferSize];
	              
	           
	               audioRecord.startRecording();
	              int amplVal=0;
	            
	              DataOutputStream dos=null;
	              
	              try {
	                  while(running&&on) {

	                	  
			                // Sleeps without reading while another activity flag is set.
			                if(talkingActive||hurtActive||danceActive||danceMusicEnding){
			                	
			                	try {
			                		Thread.sleep(1000);
			                	} catch (Throwable e) {
			                	}
			                	continue;
			                }
			                
			                if((System.currentTimeMillis() -lastSoundPlay)<1000 
			                        ||  (System.currentTimeMillis() -lastDancePlay)<1000
			                        
			                        ){
			                    
			                    try {
			                    	Thread.sleep(1000);
			                    } catch (Throwable e) {
			                    }
			                    continue;
			                }
	                	  
	                	    // bufferReadResult is the number of samples actually filled, and only
	                	    // that many are measured and written.
	                	    int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
	                	    
	                	    amplVal=averageDecibels(buffer, bufferReadResult);
	                	    
	                	    
	                	    recordNumber++;
	                	    		// Levels at or below -2000 never lower the floor; all-zero
	                	    		// reads give Integer.MIN_VALUE and fall in that range.
	                	    		if(minimumSound > amplVal && amplVal >-2000&&recordNumber>5){
	                	    			minimumSound=amplVal;
	                	    		}
	                	    		// Until the floor is known, no read counts as sound or quiet.
	                	    		if(recordNumber<=5){
	                	    			continue;
	                	    		}
	                	    		// Decibels above the floor; more than 10 counts as sound, and
	                	    		// exactly 10 neither starts nor stops a recording. Pure silence
	                	    		// counts as quiet.
	                	    		int diff=amplVal >-2000 ? Math.abs(amplVal - minimumSound) : 0;
	                	    		
	                	    	if(danceActive||hurtActive){
									continue;
								}
								Log.i(TAG,"1.amplVal ="+amplVal+", minimumSound="+minimumSound);
								boolean startedNow =false;
	                	    		// A loud read starts a new recording: the file is truncated
	                	    		// and reopened, and startedNow keeps firstRecord set through
	                	    		// this same read.
	                	    		if(!recording && diff > 10){
	                	    			recording=true;
	                	    			firstMiss=false;
	                	    			firstRecord=true;
	                	    			startedNow=true;
	                	    			try {
											 dos = new DataOutputStream(
												        new BufferedOutputStream(new FileOutputStream(recordingFile)));
										} catch (Exception e) {
										}
	                	    		}
	            	    			// If the read right after the start is quiet, the recording
	            	    			// ends after one buffer and the handler redraws.
	            	    			if(firstRecord && diff < 10){
	        	    					recording=false;
	        	    					firstRecord=false;
	        	    					
	        	    					try {
	        	    						dos.close();
											
										} catch (Exception e) {
										}
	        	    					
	        	    					reset=true;
	        				            handler.sendMessage(handler.obtainMessage());
	        	    					
	            	    				
	            	    				continue;
	        	    				}	 
	                	    		
	                	    		
	        	    				// Every loud read during a recording is appended sample by
	        	    				// sample, and quiet reads are not written. Example: with a
	        	    				// floor of -50, a read at -38 gives diff 12 and is written.
	        	    				if(	recording && diff > 10){
	        	    					if(!startedNow){
	        	    					firstRecord=false;
	        	    					}
		                    	    	 
		                    	    	   for(int i = 0; i < bufferReadResult; i++){
		                    			          
		                    			     
		                    			          
		                    			          try {
													dos.writeShort(buffer[i]);
												} catch (Exception e) {
												}
		                    			        }
	        	    				}

	        	    				// Once firstMiss is armed, any later quiet read ends the
	        	    				// recording, even if loud reads came in between.
	        	    				if(firstMiss && recording && diff < 10){
	        	    					recording=false;
	        	    					
	        	    					try {
	        	    						dos.close();
											
										} catch (Exception e) {
											continue;
										}
	        	    					
	        	    					continue;
	        	    				}	     

		                    	    // The first quiet read of a recording only arms firstMiss.
		                    	    if(recording && diff < 10){
		                    	    	firstMiss=true;
		                    	    }
	                    	    }
	                    	    
	                    }catch(Throwable t){
	                    	 Log.e(TAG,"Recording Failed:", t);
	                    	 return null;
	                    }finally{
	                    	 // A stop or failure mid-recording ends it and keeps its samples.
	                    	 recording=false;
	                    	 try {
	                    	 	dos.close();
	                    	 } catch (Exception e) {
	                    	 }
	                    }
	                 // Frees the microphone once the loop has ended.
	                 if(audioRecord !=null){
	                      audioRecord.stop();
	                     audioRecord.release();
	                 }
	                     audioRecord = null;
	                    
	                 }catch(Throwable t){
	                 	 Log.e(TAG,"Recording Failed:", t);
	                  }
	              return null;
	        }
	          @Override
	          protected void onPostExecute(Void aVoid) {
	          }
	      }
	      private class ImageLoaderTask extends AsyncTask<String, Void, String>{
			protected String doInBackground(String... params){

				int[] talkingAnimation1=  { R.drawable.lip11,R.drawable.lip12,R.drawable.lip13,R.drawable.lip14};


			    int[] talkingAnimation2= {R.drawable.lip21,R.drawable.lip22,R.drawable.lip23,R.drawable.lip24,
			    		R.drawable.lip25,R.drawable.lip26};
			    int[] talkingAnimation3= {R.drawable.lip31,R.drawable.lip32,R.drawable.lip33,R.drawable.lip34,
			    		R.drawable.lip35,R.drawable.lip36};
			    // Any other type leaves talkingAnimation as it was.
			    if(type==1){
			    	talkingAnimation=talkingAnimation1;
			    	
			    }else if(type==2){
			    	talkingAnimation=talkingAnimation2;
			    	
			    }else if(type==3){
			    	talkingAnimation=talkingAnimation3;
			    	
			    }
			
				talkingBMP=new Bitmap[talkingAnimation.length];
				for(int x=0; x<talkingAnimation.length;x++){
					talkingBMP[x]=BitmapFactory.decodeResource(getResources(), talkingAnimation[x]);
				}
				Log.i(TAG,"Loaded Talking");

				
				normal=talkingBMP[0];
				Log.i(TAG,"Loaded Normal");
	            handler.sendMessage(handler.obtainMessage());
				
				// Recorder state is reset before loading is cleared, so the next recorder starts
				// without a pending recording.
				running=true;
				firstMiss = false;
			    firstRecord=false;
			    
			    loading=false;
			    handler.sendMessage(handler.obtainMessage());
				return null;
			}
			/**
			 * Runs on the UI thread after decoding; it restarts the warm-up count and starts a new
			 * recorder.
			 */
			protected void onPostExecute(String str){
				recordNumber=0;
				  on=true;
				new Recorder().execute();
			}
		}
	      
	      /**
	       * Mean absolute amplitude in dB relative to full scale, never above 0. Example: a mean
	       * of 328 gives 328/32767 ≈ 0.01, about -40 dB, which the cast truncates to -39. All-zero
	       * samples give Integer.MIN_VALUE, and a read of 0 samples gives NaN, which casts to 0.
	       */
	      int averageDecibels(short[] buf, int readSize) {
	        	double sum = 0;
	            double max = 0;
	            for (int i = 0; i < readSize; i++) {
	               
	                double samp = Math.abs(buf[i]);
	                if (samp > max) { 
	                    max = samp;
	                }
	                sum += samp;
	            }
	            // average amplitude relative to full scale, in decibels
	           return (int) (20 * Math.log10((sum/readSize) / Short.MAX_VALUE));
	        }

		/**
		 * Timer-thread task that advances the mouth frame on each tick while recording, wrapping
		 * past the last frame; with four frames the index runs 0, 1, 2, 3, 0.
		 */
		private class TalkingFrameTask extends TimerTask {

	   	 public TalkingFrameTask(){
	          }

	          public void run() {

	        	 
	        	  if(recording){
		        		currentBottom++;
		        		if(currentBottom>=talkingBMP.length){
		        			currentBottom=0;
		        		}
	                    handler.sendMessage(handler.obtainMessage());
	        	  }
	        	  
	          }
	      }	   
	}
