/*
 * Loads one model object, or a list of them, by id through ExamDataRepository.loadResource, with
 * the model class chosen by the caller. Both load methods use the same request task and store the
 * response's extra value as total. A success overwrites the stored item or items and calls
 * onDataLoaded, while an error leaves them as they were and calls onError.
 */
package net.privirex.controllers;

import android.content.Context;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.List;

import net.privirex.ExamDataRepository;

public class ResModelController<T> {
    private T item;
    private List<T> items;
    /**
     * Read from the response extra by a cast to Integer and unboxing, so on success the extra must
     * be a non-null Integer.
     */
    private int total;

    private class ModelParams {
        private int id;
        private Class modelClass;
    }

    private class ModelLoadTask extends ApiRequestTask<ModelParams, Integer, ApiResponse<T>> {
        @Override
        protected ApiResponse<T> doInBackground(ModelParams ... params) {
            ResModelController<T>.ModelParams p = params[0];
            // modelClass is a raw Class, so nothing here checks the response type T against it.
            return new ExamDataRepository().loadResource(p.id, p.modelClass);
        }
    }

    public interface ResModelListener {
        void onDataLoaded();
        void onError(int code, int errCode, String errMsg);
    }

    public T getItem() {
        return item;
    }

    public void loadItem(Context context, int id, Class modelClass, final ResModelListener listener) {
        ModelLoadTask task = new ModelLoadTask();
        task.setup(context, new ApiRequestTask.ResponseListener<T>() {
            @Override
            public void onResponse(ApiResponse<T> response) {
                if (response.getErrCode() == 0) {
                    item = response.getData();
                    total = (Integer) response.getExtra();
                    listener.onDataLoaded();
                } else {
                    listener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
                }
            }
        });

        ModelParams params = new ModelParams();
        params.id = id;
        params.modelClass = modelClass;
        task.execute(params);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Sends the same request as loadItem; only the part of the response kept differs, the list
     * here instead of the single data object.
     */
    public void loadItems(Context context, int id, Class modelClass, final ResModelListener listener) {
        ModelLoadTask task = new ModelLoadTask();
        task.setup(context, new ApiRequestTask.ResponseListener<T>() {
            @Override
            public void onResponse(ApiResponse<T> response) {
                if (response.getErrCode() == 0) {
                    items = response.getList();
                    total = (Integer) response.getExtra();
                    listener.onDataLoaded();
                } else {
                    listener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
                }
            }
        });

        ModelParams params = new ModelParams();
        params.id = id;
        params.modelClass = modelClass;
        task.execute(params);
    }

    public int getTotal() {
        return total;
    }
}
