<html><head><title>Error</title></head>
<body>
<p>The request could not be handled: <%= request.getAttribute("exception") %></p>
</body></html>
