<html><head><title>Search results</title>
<script type="text/javascript">
function openLink(url) {
  window.open("<%= request.getContextPath() %>/HW/en_US/" + url, "text");
}
</script></head>
<body>
<h1>Search results</h1>
<table border="1">
<%= request.getAttribute("table_data") %>
</table>
<p><a href="<%= request.getContextPath() %>/InteractiveTableServer?release=HW&amp;language=en_US">New search</a></p>
</body></html>
