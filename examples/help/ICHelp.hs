<?xml version="1.0" encoding="ISO-8859-1"?>
<helpset version="2.0">
  <title>Information Center button</title>
  <maps>
    <homeID>page</homeID>
    <mapref location="Map.jhm"/>
  </maps>
</helpset>
