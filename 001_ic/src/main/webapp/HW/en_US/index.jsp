<html><head><title>Search the PDF table</title></head>
<body>
<h1>Search the PDF table</h1>
<form action="<%= request.getContextPath() %>/InteractiveTableServer" method="get">
  <input type="hidden" name="function" value="search">
  <input type="hidden" name="release" value="HW">
  <input type="hidden" name="language" value="en_US">
  <input type="text" name="query">
  <select name="field"><option value="_all">All columns</option><option value="Title">Title</option><option value="Topic">Topic</option></select>
  <select name="sort_type"><option value="none">Unsorted</option><option value="ascending">Ascending</option><option value="descending">Descending</option></select>
  <select name="sort_column"><option value="Title">by Title</option><option value="Topic">by Topic</option></select>
  <input type="submit" value="Search">
</form>
</body></html>
