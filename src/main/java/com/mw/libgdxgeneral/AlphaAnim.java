package com.mw.libgdxgeneral;

/**
 * Alpha Animation Pulsating
 *
 */
public class AlphaAnim {
	long dur, startTime;
	float start, end; int maxcycles;
	boolean forward;
		
	public AlphaAnim(float start, float end, long t, int cycles){
		startTime = 0L;
		forward = true ;
		
		if(start>1f)
			start = 1f;
		else if(start<0)
			start = 0f;
		
		if(end>1f)
			end = 1f;
		else if(end<0)
			end = 0;
		
		this.start = start; this.end = end;
		dur = t<=0?1:t;
		
		maxcycles = cycles<0?0:cycles;
	}
	
	public boolean finished(){
		long tC = System.currentTimeMillis();
		// Integer division counts how many whole dur periods have passed. startTime starts at 0,
		// so this is true until start() is called. maxcycles = 0 means it is always finished.
		if(((tC - startTime)/dur)>=maxcycles){
			return true;
		}
		return false;
	}
	
	public void start(){
		if(finished()){
			startTime = System.currentTimeMillis();
		}
	}
	
	public float getNextValue(){
		float alpha = 0;
		
		if(finished()){
			alpha = end;
			return alpha;
		}
					
		long tC = System.currentTimeMillis();
		
		if(((tC - startTime)/dur)%2==0)
			forward = true;
		else
			forward = false;
		
		long mod = ((tC - startTime))%dur;
		if(forward){
			// With start 0, end 1, dur 1000 and mod 250, this gives 0.75. Odd periods swap the two
			// ends.
			alpha = (start/dur*mod) + (dur-mod)*(end/dur);
		}else{
			alpha = (end/dur*mod) + (dur-mod)*(start/dur);
		}
		return alpha;
	}
}
