/*
 * Password input filter that admits only ASCII letters and digits.
 */
package acore.interfaces.override;

import android.text.LoginFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义LoginFilter密码输入判断
 */
public class PwdInputFilter extends LoginFilter.PasswordFilterGMail {

    @Override
    public boolean isAllowed(char c) {
        // The pattern is tested against a one-character string, so only one ASCII letter or digit
        // matches. For example, 'a' and '7' pass, while '_' and non-ASCII letters fail.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]$");//只能输入字母和数字的正则表达式
        Matcher matcher = pattern.matcher(String.valueOf(c));
        return matcher.matches();
    }
}
