<?xml version="1.0" encoding="UTF-8"?>
<!-- The task service, as Writer gives it, as a web page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>
	<xsl:template match="/">
		<html>
			<head>
				<title>Tasks</title>
				<link rel="stylesheet" type="text/css" href="http://127.0.0.1:8082/valravan/analyzer/resources/tasks.css"/>
			</head>
			<body>
				<table>
					<tr><th>Address</th><th>Start</th><th>Level</th><th>Threads</th><th>Folder</th></tr>
					<xsl:for-each select="//void[@property='tasks']/void[@method='add']/object">
						<tr>
							<td><xsl:value-of select="void[@property='address']/string"/></td>
							<td><xsl:value-of select="void[@property='start']/string"/></td>
							<td><xsl:value-of select="void[@property='level']/int"/></td>
							<td><xsl:value-of select="void[@property='threads']/int"/></td>
							<td><xsl:value-of select="void[@property='dir']/string"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
