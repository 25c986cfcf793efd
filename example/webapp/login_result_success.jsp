<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"
%>login success
user: ${sessionScope['_dqdp_user_session'].username}
view: ${sessionScope['AUTH_SUCCESS_GOTO_URL_VIEW']}
