<html><head><title>Set up the PDF table</title></head>
<body>
<p>The search index has not been built yet.</p>
<p><a href="<%= request.getContextPath() %>/InteractiveTableServer?function=setup&amp;release=HW&amp;language=en_US">Build the index</a></p>
</body></html>
