package cn.leo.produce.lifecycle;

/**
 * 权限监听
 *
 * @see AttachFragment
 */
public interface PermissionListener {

    /**
     * Receives the AttachFragment that made the request, once permission is granted.
     */
    void granted(AttachFragment body);

}
