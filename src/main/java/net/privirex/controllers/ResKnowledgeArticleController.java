/*
 * Loads knowledge articles by id and keeps each fetched one in a cache owned by this controller,
 * so a repeated id is answered without a request. Every failure goes to onError and leaves the
 * cache unchanged, so the next call for that id tries again.
 */
package net.privirex.controllers;

import android.content.Context;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.HashMap;

import net.privirex.ExamDataRepository;
import net.privirex.model.RKnowledgeArticle;

public class ResKnowledgeArticleController {
    /**
     * Keyed by article id; no entry is removed while the controller exists.
     */
    private HashMap<Integer, RKnowledgeArticle> articleCache;

    public ResKnowledgeArticleController() {
        articleCache = new HashMap<Integer, RKnowledgeArticle>();
    }

    public void loadArticle(final Context context, final int id, final ResKnowledgeArticleListener listener) {
        // A cache hit calls onDataLoaded synchronously, before loadArticle returns.
        if (articleCache.containsKey(id)) {
            listener.onDataLoaded( articleCache.get(id) );
        } else {
            ArticleLoadTask task = new ArticleLoadTask();
            task.setup(context, new ApiRequestTask.ResponseListener<RKnowledgeArticle>() {
                @Override
                public void onResponse(ApiResponse<RKnowledgeArticle> response) {
                    // A non-zero code is reported with errCode -1 and a fixed retry message; a
                    // server errCode passes the server's message through; a missing article gets a
                    // fixed data-error message.
                    if (response.getCode() == 0) {
                        if (response.getErrCode() == 0) {
                            RKnowledgeArticle article = response.getData();
                            if (article != null) {
                                articleCache.put(id, article);
                                listener.onDataLoaded(article);
                            } else {
                                listener.onError(response.getCode(), response.getErrCode(), "数据错误。");
                            }
                        } else {
                            listener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
                        }
                    } else {
                        listener.onError( response.getCode(), -1, "访问异常，请重试");
                    }
                }
            });
            task.execute(id);
        }
    }

    public interface ResKnowledgeArticleListener {
        void onDataLoaded(RKnowledgeArticle article);
        void onError(int code, int errCode, String errMsg);
    }

    private class ArticleLoadTask extends ApiRequestTask<Integer, Integer, ApiResponse<RKnowledgeArticle>> {
        @Override
        protected ApiResponse<RKnowledgeArticle> doInBackground(Integer ... params) {
            ExamDataRepository examRep = new ExamDataRepository();
            return examRep.getRKnowledgeArticle(params[0]);
        }
    }
}
