<%@ page contentType="text/plain; charset=UTF-8" import="java.util.Map,javax.servlet.http.Part" %><%--
  Echoes what it was sent: GET and POST parameters, and the files of a multipart upload.
--%><%
out.println(request.getMethod() + " " + request.getRequestURI());
for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
    out.println(param.getKey() + "=" + String.join(",", param.getValue()));
}
if (request.getContentType() != null && request.getContentType().startsWith("multipart/")) {
    for (Part part : request.getParts()) {
        if (part.getSubmittedFileName() != null) {
            out.println(part.getName() + ": " + part.getSubmittedFileName() + " (" + part.getSize() + " bytes)");
        }
    }
}
%>
