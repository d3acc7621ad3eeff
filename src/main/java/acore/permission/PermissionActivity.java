/*
 * Hosts a PermissionsManager for one PermissionUtils request. onCreate starts its check, and
 * permission results, activity results, back presses and destroy are passed on to it. When the
 * screen finishes, PermissionUtils.onRequestFinished runs so the waiting callback learns the
 * outcome.
 */
package acore.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.garretix.permission.PermissionsManager;

/**
 * PermissionUtils.request打开的页面：由PermissionsManager询问电话和存储权限，
 * 把权限结果、页面结果和返回键交给它；它结束本页面时通知PermissionUtils回调
 */
public class PermissionActivity extends Activity {
    private PermissionsManager permissionsManager;
    private boolean reported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionsManager = new PermissionsManager(this);
        permissionsManager.executeCheckPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionsManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back closes the screen only if the manager
        // finishes it.
        permissionsManager.onBackPressed();
    }

    @Override
    public void finish() {
        // The report comes after super.finish, so the callback sees the permission state at the
        // moment the screen closes.
        super.finish();
        // 只通知一次
        if (!reported) {
            reported = true;
            PermissionUtils.onRequestFinished();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        permissionsManager.onDestroy();
    }
}
