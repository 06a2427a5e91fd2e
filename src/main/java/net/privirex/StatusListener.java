package net.privirex;

/**
 * 
 * .
 * 状态变化广播者与监听者用
 *
 */
public interface StatusListener {
    /**
     * 
     * .
     * return 0 ok, -1 break job, 1 repeat job ,2 take rest
     */
    int notifyStatus(int status);
}
