/*
 * Caches the user's serial numbers by product number and answers whether a course's product is
 * covered. The cache is refetched when it was never synced or the sync is older than twelve hours.
 * checkSN refetches asynchronously and reports through its listener, while hasSN() fetches on the
 * calling thread. updateSN replaces the whole map and records the sync time.
 */
package net.privirex.service;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privirex.AppConfig;
import net.privirex.ExamDataRepository;
import net.privirex.SnService;
import net.privirex.model.Course;
import net.privirex.model.SerialNumber;

public class SnServiceImpl implements SnService {

	/**
	 * Null until updateSN first runs, and only updateSN sets it. A fetch through hasSN() leaves it
	 * unchanged, so a later check fetches again.
	 */
	private Date lastSyncTime; 
	private Map<String, SerialNumber> serialNumbers = new HashMap<String, SerialNumber>();
	
	private class SnFetchTask extends ApiRequestTask{

		protected ApiResponse<SerialNumber> fetchSerialNumbers(Integer... params) {
			return new ExamDataRepository().getSerialNumbers(true);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchSerialNumbers((Integer[]) params);
		}
	}
	
	public String getCourseProductNo(Course course){
		return course.getProductNo();
	}
	
	@Override
	public void checkSN(final Course course, final OnCheckListener listener) {
		
		// refetch when the last sync is older than 12 hours
		if(lastSyncTime==null || lastSyncTime.getTime()-new Date().getTime()<-12*60*60*1000L){
			// Example: with a sync 13 hours ago, last minus now is -13 h, below -12 h, so the list
			// is fetched again. At 11 hours the cached map is used.
			SnFetchTask fetchTask = new SnFetchTask();
			fetchTask.setup(AppConfig.getInstance().getContext(), new ApiRequestTask.ResponseListener<SerialNumber>(){
				@Override
				public void onResponse(ApiResponse<SerialNumber> response) {
					if(response.getErrCode()==0){
						updateSN(response.getList());
						String productNo = getCourseProductNo(course);
						// The listener runs from the fetch response. A nonzero error code reports
						// false and leaves the cache untouched.
						listener.onChecked(serialNumbers.containsKey(productNo));
					}else{
						listener.onChecked(false);
					}
				}
			});
			fetchTask.execute(new Integer[]{0});
		}else{
			String productNo = getCourseProductNo(course);
			listener.onChecked(serialNumbers.containsKey(productNo));
		}
	}

	@Override
	public int hasSN(Course course) {
		String productNo = getCourseProductNo(course);
		// 0 means covered and -1 means not. The ad unit's loadAd relies on this.
		return serialNumbers.containsKey(productNo) ? 0 : -1;
	}

	@Override
	public boolean hasSN() {
		if(lastSyncTime==null || lastSyncTime.getTime()-new Date().getTime()<-12*60*60*1000L){
			ApiResponse<SerialNumber> response = new ExamDataRepository().getSerialNumbers(false);
			serialNumbers = new HashMap<String, SerialNumber>();
			for(SerialNumber sn : response.getList()){
				serialNumbers.put(sn.getProductNo(), sn);
			}
		}return serialNumbers.size()>0;
	}

	@Override
	public void updateSN(List<SerialNumber> sns) {
		serialNumbers = new HashMap<String, SerialNumber>();
		for(SerialNumber sn : sns){
			serialNumbers.put(sn.getProductNo(), sn);
		}lastSyncTime = new Date();
	}
}
