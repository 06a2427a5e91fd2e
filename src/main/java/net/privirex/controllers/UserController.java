/*
 * Turns account, profile, note, comment, follow and exam actions into background tasks and reports
 * each outcome through a UserActionListener. Public methods that take user input check it in a
 * fixed order and stop at the first failure with onError; otherwise they create a fresh task,
 * attach a response listener and execute it with a typed params array. Most private tasks unpack
 * that array by position and make one ExamApi call, while SaveNoteTask writes through
 * ExamDataRepository instead. The response listeners map code and errCode to onSuccess or onError,
 * but which sign of errCode carries a server message differs between methods. No state is kept
 * between calls, since each task and repository is built per request.
 */
package net.privirex.controllers;

import android.content.Context;
import android.graphics.Bitmap;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;
import com.net.request.CallbackAsyncTask;
import com.net.request.http.FormFile;
import com.net.request.util.HashUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import net.privirex.ExamApi;
import net.privirex.ExamDataRepository;
import net.privirex.model.Comment;
import net.privirex.model.CorrectInfo;
import net.privirex.model.Note;
import net.privirex.model.TestResult;
import net.privirex.utils.StringUtil;

/**
 * Has no fields, so one instance can serve any number of calls; every call builds its own task and
 * anonymous listener.
 */
public class UserController {

    /**
     * Passes the books value to ExamApi.checkResourceBought through FetchDataTask and hands
     * response.getData() straight to onSuccess. Neither code nor errCode is read and onError is
     * never called, so any response, including a failed one, reaches the listener as onSuccess
     * with whatever getData returns.
     */
    public void loadData(final Context context, int books, final UserActionListener listener) {
        FetchDataTask task = new FetchDataTask();
        task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {
            @Override
            public void onResponse(ApiResponse<Integer> response) {
                listener.onSuccess(response.getData());
            }
        });

        // The array must be an Integer[], because FetchDataTask casts its params to Integer[]
        // before reading element 0.
        task.execute(new Integer[]{books});
    }


    /**
     * Unlike login, code is read before errCode here: a nonzero code gets the generic retry text,
     * while code 0 with a nonzero errCode of either sign shows the server's errMsg. Success
     * carries no data.
     */
    public void uploadAvatar(final Context context, Bitmap bitmap, final UserActionListener listener) {
        UploadAvatarTask task = new UploadAvatarTask();
        task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {

            @Override
            public void onResponse(ApiResponse<Integer> response) {
                if (response.getCode() == 0) {
                    if (response.getErrCode() == 0) {
                        listener.onSuccess(null);
                    } else {
                        listener.onError(response.getErrMsg());
                    }
                } else {
                    listener.onError("访问异常，请重试");
                }
            }
        });

        task.execute(new Bitmap[]{bitmap});
    }


    /**
     * Checks the phone first, then only the credential that type selects: type 0 needs a password,
     * and every other type needs a code. For example, type 1 with an empty password but a given
     * code passes both checks. The response listener reads errCode only, never getCode.
     */
    public void login(final Context context, String phone, final String password, String code,
                      int type, final UserActionListener listener) {
        if (StringUtil.isEmpty(phone)) {
            listener.onError("请输入手机号或用户名");
        } else {
            if (type == 0) {
                if (StringUtil.isEmpty(password)) {
                    listener.onError("请输入密码");
                    return;
                }
            } else if (StringUtil.isEmpty(code)) {
                listener.onError("请输入验证码");
                return;
            }

            LoginTask task = new LoginTask();

            task.setup(context, new ApiRequestTask.ResponseListener<String>() {
                @Override
                public void onResponse(ApiResponse<String> response) {
                    // Here a negative errCode carries a message worth showing, and a positive one
                    // falls back to the generic text. Password reset, correction and nickname use
                    // the opposite sign.
                    if (response.getErrCode() == 0) {
                        listener.onSuccess(null);
                    } else if (response.getErrCode() < 0) {
                        listener.onError(response.getErrMsg());
                    } else {
                        listener.onError("访问异常，请重试");
                    }
                }
            });

            // Order must match LoginTask: phone, hashed password, code, then type as a
            // string. The password is hashed even for code login.
            task.execute(new String[]{phone, HashUtils.hash(password), code, "" + type});
        }
    }

    /**
     * Runs ResetPasswordTask, which calls ExamApi.resetPassword with phone, code and the hashed
     * password. The confirm check runs only after the phone, code and password checks pass.
     */
    public void resetPassword(final Context context, String phone, String code, String password,
                         String confirmPassword, final UserActionListener listener) {
        if (StringUtil.isEmpty(phone)) {
            listener.onError("请输入手机号");
        } else if (!StringUtil.isPhoneNumber(phone)) {
            listener.onError("无效的手机号");
        } else if (StringUtil.isEmpty(code)) {
            listener.onError("请输入验证码");
        } else if (StringUtil.isEmpty(password)) {
            listener.onError("请输入密码");
        } else {
            // equals returns false for a null confirmPassword, so a missing confirm value is
            // reported as a mismatch rather than sent.
            if (!password.equals(confirmPassword)) {
                listener.onError("确认密码不正确");
                return;
            }

            ResetPasswordTask task = new ResetPasswordTask();

            task.setup(context, new ApiRequestTask.ResponseListener<String>() {
                @Override
                public void onResponse(ApiResponse<String> response) {
                    // For example, errCode 2 shows the server's errMsg and errCode -1 shows the
                    // generic retry text.
                    if (response.getErrCode() == 0) {
                        listener.onSuccess(null);
                    } else if (response.getErrCode() > 0) {
                        listener.onError(response.getErrMsg());
                    } else {
                        listener.onError("访问异常，请重试");
                    }
                }
            });

            // Order must match ResetPasswordTask: phone, code, hashed password.
            task.execute(new String[]{phone, code, HashUtils.hash(password)});
        }
    }

    /**
     * Runs RegisterTask, which calls ExamApi.registerUser with phone, code and the hashed password.
     * No confirm field is checked here.
     */
    public void register(final Context context, String phone, String code,
                         String password, final UserActionListener listener) {
        if (StringUtil.isEmpty(phone)) {
            listener.onError("请输入手机号");
        } else if (!StringUtil.isPhoneNumber(phone)) {
            listener.onError("无效的手机号");
        } else if (StringUtil.isEmpty(code)) {
            listener.onError("请输入验证码");
        } else if (StringUtil.isEmpty(password)) {
            listener.onError("请输入密码");
        } else {
            RegisterTask task = new RegisterTask();

            task.setup(context, new ApiRequestTask.ResponseListener<String>() {
                @Override
                public void onResponse(ApiResponse<String> response) {
                    // Same sign rule as login: errCode -2 shows errMsg, while errCode 3 shows the
                    // generic retry text.
                    if (response.getErrCode() == 0) {
                        listener.onSuccess(null);
                    } else if (response.getErrCode() < 0) {
                        listener.onError(response.getErrMsg());
                    } else {
                        listener.onError("访问异常，请重试");
                    }
                }
            });

            // Order must match RegisterTask: phone, code, hashed password, the same positions
            // ResetPasswordTask reads.
            task.execute(new String[]{phone, code, HashUtils.hash(password)});
        }
    }


    /**
     * Runs SendVerifyCodeTask, which calls ExamApi.sendVerifyCode with phone and kind. Only the phone
     * is validated before the request.
     */
    public void sendVerifyCode(final Context context, String phone, String kind,
                               final UserActionListener listener) {
        if (StringUtil.isEmpty(phone)) {
            listener.onError("请输入手机号");
        } else if (!StringUtil.isPhoneNumber(phone)) {
            listener.onError("无效的手机号");
        } else {
            SendVerifyCodeTask task = new SendVerifyCodeTask();

            task.setup(context, new ApiRequestTask.ResponseListener<String>() {
                @Override
                public void onResponse(ApiResponse<String> response) {
                    if (response.getErrCode() == 0) {
                        listener.onSuccess(null);
                    } else if (response.getErrCode() < 0) {
                        listener.onError(response.getErrMsg());
                    } else {
                        listener.onError("访问异常，请重试");
                    }
                }
            });

            // Order must match SendVerifyCodeTask: phone, then kind. kind is not checked here and
            // goes to ExamApi as given.
            task.execute(new String[]{phone, kind});
        }
    }


    /**
     * Runs FeedbackTask, which calls ExamApi.sendFeedback with the content. Only getCode is checked,
     * so any server errCode still counts as success.
     */
    public void sendFeedback(final Context context, String content, final UserActionListener listener) {
        FeedbackTask task = new FeedbackTask();

        task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {
            @Override
            public void onResponse(ApiResponse<Integer> response) {
                if (response.getCode() == 0) {
                    listener.onSuccess(null);
                } else {
                    listener.onError("访问异常，请重试");
                }
            }
        });

        // content is not checked for emptiness before it is sent.
        task.execute(new String[]{content});
    }

    /**
     * saveCorrectInfo runs on the calling thread before the task starts, so the local copy is
     * written whatever the server later answers. A positive errCode shows errMsg; a negative one
     * shows a submit-failed retry text that differs from the generic one used elsewhere.
     */
    public void submitCorrection(final Context context, CorrectInfo info,
                                 final UserActionListener listener) {
        ExamDataRepository repository = new ExamDataRepository();
        repository.saveCorrectInfo(info);

        SubmitCorrectionTask task = new SubmitCorrectionTask();

        task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {
            @Override
            public void onResponse(ApiResponse<Integer> response) {
                if (response.getErrCode() == 0) {
                    listener.onSuccess(null);
                } else if (response.getErrCode() > 0) {
                    listener.onError(response.getErrMsg());
                } else {
                    listener.onError("提交失败，请重试！");
                }
            }
        });

        task.execute(new CorrectInfo[]{info});
    }

    /**
     * Uses a CallbackAsyncTask with setListener instead of setup, so no ApiResponse or errCode is
     * involved. The Integer returned by ExamDataRepository.saveNote is passed to onSuccess
     * unchanged, and no path here calls onError.
     */
    public void saveNote(final Context context, Note note, final UserActionListener listener) {
        SaveNoteTask task = new SaveNoteTask();

        task.setListener(new CallbackAsyncTask.ResultListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                listener.onSuccess(result);
            }
        });

        task.execute(new Note[]{note});
    }

    public void submitTestResult(final Context context, TestResult result,
                                 final UserActionListener listener) {
        SubmitTestResultTask task = new SubmitTestResultTask();

        // onSuccess(null) only when the server kept the result; a failed request or answer goes to onError.
        task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {
            @Override
            public void onResponse(ApiResponse<Integer> response) {
                if (response.getCode() == 0 && response.getErrCode() == 0) {
                    listener.onSuccess(null);
                } else {
                    // For example, code 0 with errCode 5 shows errMsg, while code 1 shows the
                    // generic retry text whatever errCode holds.
                    listener.onError(response.getCode() == 0 ? response.getErrMsg() : "访问异常，请重试");
                }
            }
        });

        task.execute(new TestResult[]{result});
    }

    /**
     * Sends providerId with a fixed state of 1 to ExamApi.doFollow through FollowTask.
     */
    public void updateStatus(final Context context, int providerId, final UserActionListener listener) {
        FollowTask task = new FollowTask();

        task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {
            @Override
            public void onResponse(ApiResponse<Integer> response) {
                // Only errCode 0 reaches the listener; any other errCode produces no callback at
                // all.
                if (response.getErrCode() == 0) {
                    listener.onSuccess(null);
                }
            }
        });

        // The second element is the state that FollowTask hands to doFollow as its second
        // argument. It is always 1 from this method, and FollowTask unboxes both values to int.
        task.execute(new Integer[]{providerId, 1});
    }

    /**
     * Posts the comment through PostCommentTask and, when code and errCode are both 0, hands the
     * Comment from the response to onSuccess. As in uploadAvatar, a nonzero code gets the generic
     * text and a nonzero errCode gets errMsg.
     */
    public void postComment(final Context context, String content, String entityId,
                            String entityName, String parentId,
                            final UserActionListener listener) {
        PostCommentTask task = new PostCommentTask();

        task.setup(context, new ApiRequestTask.ResponseListener<Comment>() {
            @Override
            public void onResponse(ApiResponse<Comment> response) {
                if (response.getCode() == 0) {
                    if (response.getErrCode() == 0) {
                        listener.onSuccess(response.getData());
                    } else {
                        listener.onError(response.getErrMsg());
                    }
                } else {
                    listener.onError("访问异常，请重试");
                }
            }
        });

        // Order must match PostCommentTask: content, entityId, entityName, parentId. None of these
        // is validated here.
        task.execute(new String[]{content, entityId, entityName, parentId});
    }

    /**
     * Runs ChangePasswordTask, which calls ExamApi.changePassword. Old and new passwords are both
     * hashed before they go into the task params.
     */
    public void changePassword(final Context context, String password,
                               String newPassword, String confirmPassword,
                               final UserActionListener listener) {
        if (StringUtil.isEmpty(password)) {
            listener.onError("请输入原密码");
        } else if (StringUtil.isEmpty(newPassword)) {
            listener.onError("请输入密码");
        } else if (!newPassword.equals(confirmPassword)) {
            listener.onError("确认密码不正确");
        } else {
            ChangePasswordTask task = new ChangePasswordTask();

            task.setup(context, new ApiRequestTask.ResponseListener<String>() {
                @Override
                public void onResponse(ApiResponse<String> response) {
                    if (response.getErrCode() == 0) {
                        listener.onSuccess(null);
                    } else if (response.getErrCode() < 0) {
                        listener.onError(response.getErrMsg());
                    } else {
                        listener.onError("访问异常，请重试");
                    }
                }
            });

            // Order must match ChangePasswordTask: hashed old password first, then hashed new one.
            task.execute(new String[]{HashUtils.hash(password), HashUtils.hash(newPassword)});
        }
    }

    /**
     * Rejects an empty newNickname first, then one equal to the current nickname given as the
     * second argument. The current nickname is used only for that comparison and is never sent;
     * the task receives newNickname alone.
     */
    public void changeNickname(final Context context, String newNickname, String nickname,
                               final UserActionListener listener) {
        if (StringUtil.isEmpty(newNickname)) {
            listener.onError("请输入昵称");
        } else {
            if (newNickname.equals(nickname)) {
                listener.onError("请修改昵称");
            } else {
                ChangeNicknameTask task = new ChangeNicknameTask();

                task.setup(context, new ApiRequestTask.ResponseListener<String>() {
                    @Override
                    public void onResponse(ApiResponse<String> response) {
                        if (response.getErrCode() == 0) {
                            listener.onSuccess(null);
                        } else if (response.getErrCode() > 0) {
                            listener.onError(response.getErrMsg());
                        } else {
                            listener.onError("访问异常，请重试");
                        }
                    }
                });

                task.execute(new String[]{newNickname});
            }
        }
    }

    /**
     * Runs CheckFollowTask, which calls ExamApi.checkFollow with providerId. The returned Integer
     * is forwarded only when errCode is 0, and no callback fires otherwise.
     */
    public void loadItem(final Context context, int providerId, final UserActionListener listener) {
        CheckFollowTask task = new CheckFollowTask();

        task.setup(context, new ApiRequestTask.ResponseListener<Integer>() {
            @Override
            public void onResponse(ApiResponse<Integer> response) {
                if (response.getErrCode() == 0) {
                    listener.onSuccess(response.getData());
                }
            }
        });

        task.execute(new Integer[]{providerId});
    }

    /**
     * Every task below follows one pattern: doInBackground casts the raw Object[] to the typed
     * array its public method built and passes it to a typed helper, which reads elements by
     * position. The cast holds only while the array given to execute has that exact type, such as
     * the Integer[] built in loadData; a plain Object[] would make it throw ClassCastException.
     */
    private class FetchDataTask extends ApiRequestTask {
        protected ApiResponse<Integer> fetchData(Integer... params) {
            return ExamApi.getInstance().checkResourceBought(params[0]);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchData((Integer[]) params);
        }
    }

    private class UploadAvatarTask extends ApiRequestTask {
        protected ApiResponse<Integer> uploadAvatar(Bitmap... params) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Compresses the whole bitmap into memory as JPEG at quality 100, the top of the 0 to
            // 100 range. The ".jpg" extension set below matches this format.
            params[0].compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            FormFile formFile = new FormFile();
            formFile.setExtension(".jpg");
            formFile.setData(outputStream.toByteArray());

            return ExamApi.getInstance().uploadAvatar(formFile);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadAvatar((Bitmap[]) params);
        }
    }

    private class LoginTask extends ApiRequestTask {

        protected ApiResponse<String> login(String... params) {
            // Positions follow the array built in login. type arrives as the decimal string made
            // from the int, for example "0" for password login.
            String phone = params[0];
            String password = params[1];
            String code = params[2];
            String type = params[3];
            return ExamApi.getInstance().userLogin(phone, password, code, type);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return login((String[]) params);
        }
    }

    private class RegisterTask extends ApiRequestTask {

        protected ApiResponse<String> register(String... params) {
            // Reads phone, code and password in the order register builds them; the password is
            // already hashed.
            String phone = params[0];
            String code = params[1];
            String password = params[2];
            return ExamApi.getInstance().registerUser(phone, code, password);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return register((String[]) params);
        }
    }

    private class ResetPasswordTask extends ApiRequestTask {

        protected ApiResponse<String> resetPassword(String... params) {
            // Reads the same positions as RegisterTask, in the order resetPassword builds them.
            String phone = params[0];
            String code = params[1];
            String password = params[2];
            return ExamApi.getInstance().resetPassword(phone, code, password);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return resetPassword((String[]) params);
        }
    }

    private class ChangePasswordTask extends ApiRequestTask {

        protected ApiResponse<String> changePassword(String... params) {
            // Both values arrive already hashed from changePassword.
            String oldPassword = params[0];
            String newPassword = params[1];
            return ExamApi.getInstance().changePassword(oldPassword, newPassword);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return changePassword((String[]) params);
        }
    }

    private class SendVerifyCodeTask extends ApiRequestTask {

        protected ApiResponse<String> sendVerifyCode(String... params) {
            String phone = params[0];
            // kind is forwarded unchanged as the second argument.
            String kind = params[1];
            return ExamApi.getInstance().sendVerifyCode(phone, kind);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendVerifyCode((String[]) params);
        }
    }

    private class FeedbackTask extends ApiRequestTask {

        protected ApiResponse<Integer> sendFeedback(String... params) {
            String content = params[0];
            return ExamApi.getInstance().sendFeedback(content);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendFeedback((String[]) params);
        }
    }

    private class SubmitCorrectionTask extends ApiRequestTask {
        protected ApiResponse<Integer> submitCorrection(CorrectInfo... params) {
            // This is the same CorrectInfo object that submitCorrection already passed to
            // saveCorrectInfo.
            CorrectInfo info = params[0];
            return ExamApi.getInstance().submitCorrection(info);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return submitCorrection((CorrectInfo[]) params);
        }
    }

    private class SaveNoteTask extends CallbackAsyncTask {

        protected Integer saveNote(Note... params) {
            Note note = params[0];
            // Builds a new repository for each call, and returns the Integer from saveNote as the
            // result of doInBackground.
            ExamDataRepository repository = new ExamDataRepository();
            return repository.saveNote(note);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveNote((Note[]) params);
        }
    }

    private class SubmitTestResultTask extends ApiRequestTask {
        protected ApiResponse<Integer> submitTestResult(TestResult... params) {
            TestResult result = params[0];
            // The errCode and errMsg of this response decide which callback submitTestResult
            // calls.
            return ExamApi.getInstance().saveTestResult(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return submitTestResult((TestResult[]) params);
        }
    }

    private class FollowTask extends ApiRequestTask {
        protected ApiResponse<Integer> follow(Integer... params) {
            // Unboxing to int means a null element would throw NullPointerException; updateStatus
            // always passes two non-null values.
            int providerId = params[0];
            int state = params[1];
            return ExamApi.getInstance().doFollow(providerId, state);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return follow((Integer[]) params);
        }
    }

    private class PostCommentTask extends ApiRequestTask {

        protected ApiResponse<Comment> postComment(String... params) {
            // The keys are fixed lowercase names. A null param is stored as a null map value,
            // since HashMap permits that.
            HashMap<String, String> map = new HashMap<>();
            map.put("content", params[0]);
            map.put("entityid", params[1]);
            map.put("entityname", params[2]);
            map.put("parentid", params[3]);

            return ExamApi.getInstance().submitComment(map);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postComment((String[]) params);
        }
    }

    private class ChangeNicknameTask extends ApiRequestTask {

        protected ApiResponse<String> changeNickname(String... params) {
            // Only the new nickname reaches ExamApi.
            String newNickname = params[0];
            return ExamApi.getInstance().changeNickname(newNickname);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return changeNickname((String[]) params);
        }
    }

    private class CheckFollowTask extends ApiRequestTask {

        protected ApiResponse<Integer> checkFollow(Integer... params) {
            // Unboxes to int, so a null element would throw NullPointerException; loadItem passes
            // a primitive, which is never null.
            int providerId = params[0];
            return ExamApi.getInstance().checkFollow(providerId);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkFollow((Integer[]) params);
        }
    }

    /**
     * onSuccess receives an Integer from loadData, saveNote and loadItem, a Comment from
     * postComment, and null from the other methods. onError receives a message for display.
     * updateStatus and loadItem call neither method when errCode is nonzero.
     */
    public interface UserActionListener {
        void onSuccess(Object data);

        void onError(String error);
    }
}
