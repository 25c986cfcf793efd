<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"
%>login failed
reason: ${sessionScope['SPRING_SECURITY_LAST_EXCEPTION'].message}
