/*
 * Extends Spring Security's saved-request success handler so that a login can choose where to go
 * next through Base64-encoded, URL-encoded request parameters. A "view" value is decoded and
 * stored in the session under AUTH_SUCCESS_GOTO_URL_VIEW, and the normal saved-request redirect
 * still runs after it. A "target" value is read only when no usable view is given, and it is
 * redirected to directly if it passes isLocalTarget. All of this is skipped when the default
 * target URL is always used.
 */
package cn.com.do1.dqdp.core;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.web.WebUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

public class DqdpRequestAwareAuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    private static final String AUTH_SUCCESS_GOTO_URL_VIEW = "AUTH_SUCCESS_GOTO_URL_VIEW";


    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) throws ServletException, IOException {
        if (!isAlwaysUseDefaultTargetUrl()) {
            String viewPath = WebUtil.getParm(request, "view", "");
            String targetPath = WebUtil.getParm(request, "target", "");
            // A view that is not empty but is not Base64 falls through to the target check.
            if (!AssertUtil.isEmpty(viewPath) && Base64.isBase64(viewPath)) {
                byte[] bytes = Base64.decodeBase64(viewPath);
                // The bytes are turned into text with the platform default charset before the
                // UTF-8 URL decoding.
                String view = new String(bytes);
                view = URLDecoder.decode(view, "utf-8");
                request.getSession().setAttribute(AUTH_SUCCESS_GOTO_URL_VIEW, view);
            } else if (!AssertUtil.isEmpty(targetPath) && Base64.isBase64(targetPath)) {
                byte[] bytes = Base64.decodeBase64(targetPath);
                String target = new String(bytes);
                target = URLDecoder.decode(target, "utf-8");
                // Only targets that pass isLocalTarget are followed, and then the saved request is not.
                // Any other target is ignored silently.
                if (isLocalTarget(request, target)) {
                    this.getRedirectStrategy().sendRedirect(request, response, target);
                    return;
                }
            }
        }
        super.onAuthenticationSuccess(request, response, authentication);
    }

    /**
     * Accepts relative targets with neither scheme nor authority, such as "/home?tab=1", and
     * rejects targets that cannot be parsed or that use a scheme other than http or https.
     * Otherwise the host must equal the request's server name, ignoring case, so a "//" target
     * naming another host fails.
     */
    private static boolean isLocalTarget(HttpServletRequest request, String target) {
        URI uri;
        try {
            uri = new URI(target);
        } catch (URISyntaxException e) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null && uri.getRawAuthority() == null) {
            return true;
        }
        if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        return host != null && host.equalsIgnoreCase(request.getServerName());
    }
}
