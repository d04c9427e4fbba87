<html><head><title>No results</title></head>
<body>
<p>No documents match your search.</p>
<p><a href="<%= request.getContextPath() %>/InteractiveTableServer?release=HW&amp;language=en_US">New search</a></p>
</body></html>
